/*
 * Full-screen base dialog that is set up through setters before it is shown and applies that setup
 * when onCreate builds its views. Setters only store values in protected fields. onCreate inflates
 * the layout given to the constructor, stretches the window to fill the screen, and fills
 * whichever of the title, text, close and ok views the layout contains. Taps on close and ok run
 * the caller's listener, if one is set, and then dismiss. Values are read only in onCreate, so
 * setters called after creation do not change views already built.
 */
package ru.valvonex.kids.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.valvonex.child.R;

public class BaseDialog extends Dialog implements View.OnClickListener {
    /**
     * Sentinel meaning "not set" for the resource-id fields; onCreate skips any view whose id
     * still equals it.
     */
    public static final int DEFAULT_RES_ID = -1;

    protected int mLayoutResID = DEFAULT_RES_ID;
    protected String mMessage;
    protected int mTitleResId = DEFAULT_RES_ID;
    protected int mButtonOkResId = DEFAULT_RES_ID;
    /**
     * Passed straight to View.setVisibility in onCreate, so it takes VISIBLE, INVISIBLE or GONE.
     */
    protected int mCloseButtonVisibility = View.VISIBLE;

    protected View.OnClickListener mOnCloseClickListener;
    protected View.OnClickListener mOnButtonOkClickListener;

    public BaseDialog(Context context, int layoutResID) {
        super(context, R.style.Theme_Dialog_NoTitle);
        setLayout(layoutResID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no layout, nothing is inflated and every stored setting has no visible effect.
        if (mLayoutResID != DEFAULT_RES_ID) {
            setContentView(mLayoutResID);
            // Done after setContentView so the dialog fills the screen instead of wrapping its
            // content.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Each lookup is null-checked because a subclass layout need not contain every
            // standard view.
            TextView title = (TextView) findViewById(R.id.title);
            if (title != null && mTitleResId != DEFAULT_RES_ID) {
                title.setText(mTitleResId);
            }
            TextView message = (TextView) findViewById(R.id.text);
            if (message != null && mMessage != null) {
                message.setText(mMessage);
            }
            ImageButton close = (ImageButton) findViewById(R.id.close);
            if (close != null) {
                close.setOnClickListener(this);
                close.setVisibility(mCloseButtonVisibility);
            }

            Button button = (Button) findViewById(R.id.ok);
            if (button != null) {
                button.setOnClickListener(this);
                if (mButtonOkResId != DEFAULT_RES_ID) {
                    button.setText(mButtonOkResId);
                }
            }
        }
    }

    /**
     * Shared by close and ok, and by subclasses that call super. The listener runs before dismiss,
     * so it sees the dialog still showing. Any other id passes through with no effect.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.close:
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.ok:
                if (mOnButtonOkClickListener != null ) {
                    mOnButtonOkClickListener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    protected void setLayout(int layoutId) {
        mLayoutResID = layoutId;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        mOnCloseClickListener = listener;
    }

    public void setOnButtonOkClickListener(View.OnClickListener listener) {
        mOnButtonOkClickListener = listener;
    }

    @Override
    public void setTitle(int resid) {
        mTitleResId = resid;
    }

    public void setMessage(int resid) {
        // Resolves the string at once, while setTitle and setButtonOkText keep the id until
        // onCreate.
        mMessage = getContext().getString(resid);
    }

    public void setMessage(String msg) {
        mMessage = msg;
    }

    public void setButtonOkText(int resid) {
        mButtonOkResId = resid;
    }

    public void setCloseButtonVisibility(int visibility) {
        mCloseButtonVisibility = visibility;
    }
}
