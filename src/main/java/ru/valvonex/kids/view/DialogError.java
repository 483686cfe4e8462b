/*
 * Error dialog with its own layout. Its close button is hidden unless BaseUtils reports a tablet.
 */
package ru.valvonex.kids.view;

import android.content.Context;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;

public class DialogError extends BaseDialog {
    public DialogError(Context context) {
        super(context, R.layout.dialog_error);
        if (!BaseUtils.isTablet()) {
            // Set in the constructor so the base onCreate applies it.
            setCloseButtonVisibility(View.GONE);
        }
    }
}
