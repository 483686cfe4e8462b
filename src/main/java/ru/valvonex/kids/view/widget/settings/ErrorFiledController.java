/*
 * After setErrorShow, the next touch on a watched view calls FieldManager.resetFields once and
 * clears the flag.
 */
package ru.valvonex.kids.view.widget.settings;

import android.view.MotionEvent;
import android.view.View;

public class ErrorFiledController implements View.OnTouchListener {

    private boolean isErrorShow = false;
    private final FieldManager mFieldManager;

    public ErrorFiledController(FieldManager fm) {
        super();
        mFieldManager = fm;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (isErrorShow == true) {
            mFieldManager.resetFields();
            isErrorShow = false;
        }
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }

    public void setErrorShow() {
        this.isErrorShow = true;
    }

    public interface FieldManager {
        public void  resetFields();
    }
}
