/*
 * Shows an error message in a transparent wrap-content popup next to an input view, then
 * repositions the popup once its size is known. show records the anchor's global visible rect,
 * sets the text, registers a one-shot global layout listener and drops the popup below the anchor.
 * The first layout pass then aligns the popup's right edge with the anchor's right edge and
 * centres it vertically on the anchor's bottom edge.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ru.valvonex.child.R;

public class ErrorInputPopup extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    private ErrorView mErrorView;
    private Rect rect;

    public ErrorInputPopup(Context context) {
        super(context);
        rect = new Rect();
        mErrorView = new ErrorView(context);
        setContentView(mErrorView);
        setOutsideTouchable(true);
        setFocusable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed first, so later layouts, including any caused by update, do not
        // move the popup again.
        removeGlobalLayoutListener();
        int widht = mErrorView.getWidth();
        int height = mErrorView.getHeight();
        // Example: anchor right 600 and bottom 400 with a 200x60 popup give x 400 and y 370.
        int x = rect.right - widht ;
        int y = rect.bottom - height / 2;

        update(x, y, widht, height);
    }

    private void removeGlobalLayoutListener() {
        ViewTreeObserver obs = mErrorView.getViewTreeObserver();

        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(this);
        } else {
            obs.removeGlobalOnLayoutListener(this);
        }
    }

    public void show(View anchor, int resourseId) {
        show(anchor, anchor.getResources().getString(resourseId));
    }

    public void show(View anchor, String message) {
        // Transparent, so only the inflated error layout is visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        anchor.getGlobalVisibleRect(rect);
        mErrorView.setMessage(message);
        ViewTreeObserver obs = mErrorView.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(this);
        showAsDropDown(anchor, 0, 0);
    }

    /**
     * Content view that inflates popup_error_input into itself. setMessage writes the text into
     * its message TextView.
     */
    public class ErrorView extends FrameLayout {
        public ErrorView(Context context) {
            super(context);
            inflate(getContext(), R.layout.popup_error_input, this);
        }

        public void setMessage(String message) {
            TextView mEditText = (TextView) findViewById(R.id.message);
            mEditText.setText(message);
        }
    }
}
