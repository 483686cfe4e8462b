/*
 * Dialog for a missing subscription that adds a clickable bear image and an optional sub text to
 * the base dialog. setSubText stores the text and onCreate applies it; an empty or unset value
 * hides the view. Taps on the bear go to the about listener, and all other taps go to the base
 * handler.
 */
package ru.valvonex.kids.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;

public class DialogNoSubscription extends BaseDialog implements View.OnClickListener {
    private View.OnClickListener aboutClickListener;
    private TextView subTextView;
    private String subText;

    public DialogNoSubscription(Context context) {
        super(context, R.layout.dialog_no_subscription);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bear is not null-checked, so the layout must contain it.
        ImageView bear = (ImageView) findViewById(R.id.bear);
        bear.setOnClickListener(this);
        subTextView = (TextView) findViewById(R.id.sub_text);
        if (subTextView != null) {
            if (TextUtils.isEmpty(subText)) {
                subTextView.setVisibility(View.GONE);
            } else {
                subTextView.setText(subText);
            }
        }
    }

    public void setAboutClickListener(View.OnClickListener aboutClickListener) {
        this.aboutClickListener = aboutClickListener;
    }

    @Override
    public void onClick(View v) {
        // A bear tap runs the about listener and dismisses only when that listener is set; without
        // one, the tap does nothing.
        if (v.getId() == R.id.bear) {
            if (aboutClickListener != null) {
                aboutClickListener.onClick(v);
                dismiss();
            }
        } else {
            super.onClick(v);
        }
    }

    public void setSubText(int res) {
        // Resolves the resource at once and stores the resulting string.
        setSubText(getContext().getString(res));
    }

    public void setSubText(String text) {
        this.subText = text;
    }
}
