/*
 * Download dialog that adds a third button, select, to the base ok and close buttons. Its text and
 * listener are stored by setters and applied in onCreate, after the base views are set up.
 */
package ru.valvonex.kids.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ru.valvonex.child.R;

public class DialogDownload extends BaseDialog {

    /**
     * Applied only if set before onCreate; the sentinel keeps the layout's own text.
     */
    protected int mButtonSelectResId = DEFAULT_RES_ID;
    private View.OnClickListener mOnButtonSelectClickListener;

    public DialogDownload(Context context) {
        super(context, R.layout.dialog_download);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button buttonSelect = (Button) findViewById(R.id.select);
        if (buttonSelect != null) {
            buttonSelect.setOnClickListener(this);
            if (mButtonSelectResId != DEFAULT_RES_ID) {
                buttonSelect.setText(mButtonSelectResId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first and deals with close and ok. The select id matches neither
        // case there, so only the switch below acts on it.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.select:
                if (mOnButtonSelectClickListener != null) {
                    mOnButtonSelectClickListener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    public void setOnButtonSelectClickListener(View.OnClickListener listener) {
        mOnButtonSelectClickListener = listener;
    }

    public void setButtonSelectText(int resid) {
        mButtonSelectResId = resid;
    }
}
