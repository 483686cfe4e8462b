/*
 * Compound view for the advertising overlay. It inflates adv_controlls to fill itself and lets the
 * player attach handlers to the whole overlay, the disable button and the back button, and show a
 * countdown title.
 */
package ru.valvonex.kids.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.utils.BaseUtils;

public class AdvControllsView extends FrameLayout {

    private Button mDisableAdvButton;
    private Button mBackButton;
    private TextView mTitle;

    private View mRoot;
    private Context mContext;

    public AdvControllsView(Context context) {
        super(context);
        init(context);
    }

    public AdvControllsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvControllsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Every constructor ends here. Old children are removed first, and the layout is inflated
     * without a parent, so explicit MATCH_PARENT parameters are supplied when adding it.
     */
    private void init(Context context){
        mContext = context;
        mRoot = inflate(context, R.layout.adv_controlls, null);

        final FrameLayout.LayoutParams frameParams =
                new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        removeAllViews();
        addView(mRoot, frameParams);
        initializeViews(mRoot);
    }

    private void initializeViews(View root){
        mTitle = (TextView) root.findViewById(R.id.adv_title);
        mDisableAdvButton = (Button) root.findViewById(R.id.btn_disable_adv);
        mBackButton = (Button) root.findViewById(R.id.adv_btn_back);
    }

    /**
     * Set on the root, so a tap on the overlay outside the buttons fires it.
     */
    public void setOnAdvClickListner(View.OnClickListener l){
        mRoot.setOnClickListener(l);
    }

    public void setOnDisableAdvClickListener(View.OnClickListener l) {
        mDisableAdvButton.setOnClickListener(l);
    }

    /**
     * On tablets the listener is dropped and the back button gets none.
     */
    public void setOnBackClickListener(View.OnClickListener l){
        if (!BaseUtils.isTablet()){
            mBackButton.setOnClickListener(l);
        }
    }

    /**
     * timeSec fills the placeholder of adv_elapsed.
     */
    public void setElapsedTime(int timeSec){
        mTitle.setText(mContext.getString(R.string.adv_elapsed, timeSec));
    }
}
