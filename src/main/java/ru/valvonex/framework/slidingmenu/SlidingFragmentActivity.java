/*
 * Runs a fragment activity with two nested sliding menus, main and context, each driven by its own
 * SlidingActivityHelper, plus a full-screen search layer. onCreate creates both helpers.
 * onPostCreate takes the window's content out of the decor view, wraps it in the main helper,
 * wraps that in the context helper inside a SearchScreenLayout, and puts the result back. Later
 * calls that set content or behind views, or that toggle or show a menu, go to the matching
 * helper. They do nothing, or return null, while isEnableActivity is false. showSearch, hideSearch
 * and the back key fade the search layer in and out over the content.
 */
package ru.valvonex.framework.slidingmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.RelativeLayout;

import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.BillingSupportFragmentActivity;
import ru.valvonex.framework.widget.SearchScreenLayout;

@SuppressLint("Registered")
public class SlidingFragmentActivity extends BillingSupportFragmentActivity implements SlidingActivityBase {

    /**
     * Must be settled before onCreate runs, because both helpers are only created there. Switching
     * it on afterwards leaves them null for every forwarding method.
     */
    protected boolean isEnableActivity = true;
    protected SlidingActivityHelper mHelperMain;
    protected SlidingActivityHelper mHelperContext;


    public void setEnableActivity(boolean isEnableActivity) {
        this.isEnableActivity= isEnableActivity;
    }

    public boolean isEnableActivity() {
        return isEnableActivity;
    }

    /**
     * Any exception from the superclass resume is logged and swallowed, so resuming continues.
     */
    @Override
    protected void onResume() {
        try{
            super.onResume();
        }catch(Exception e){
            L.e(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(isEnableActivity){
            mHelperMain = new SlidingActivityHelper(this, true);
            mHelperMain.onCreate(savedInstanceState);
            mHelperContext = new SlidingActivityHelper(this, false);
            mHelperContext.onCreate(savedInstanceState);


            // Both menus use the pixel height of the title drawable's bitmap as their behind
            // offset.
            Bitmap bm = ((BitmapDrawable)getResources().getDrawable(FrameworkResources.R.drawable.title)).getBitmap();
            int heigth = bm.getHeight();

            SlidingMenu sm = this.getSlidingMenuMain();
            sm.setBehindOffset(heigth);
            sm.setBehindScrollScale(0);

            sm = this.getSlidingMenuContext();
            sm.setBehindOffset(heigth);
            sm.setBehindScrollScale(0);
        }

    }

    private View mainView;
    private View searchView;
    /**
     * Length in milliseconds shared by every search-layer animation.
     */
    public static final int DURATION = 200;
    private AnimationSet animationFadeIn = new AnimationSet(true);
    private AnimationSet animationFadeOut;
    private Animation animationMainIn;
    private Animation animationMainOut;
    private boolean isEnable;

    /**
     * Builds the animations once per activity. The search layer fades in from alpha 0 while
     * stretching horizontally from 83% to full width, and fades out the reverse way. Meanwhile the
     * content underneath scales horizontally from 100% to 120% as search opens, and back to 100%
     * as it closes. Vertical scale stays 1, and the pivot is the default left edge.
     */
    public SlidingFragmentActivity() {
        super();

        Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(DURATION);
        animationFadeIn.addAnimation(animation1);
        Animation animation2 = new ScaleAnimation(0.83f, 1f, 1f, 1f);
        animation2.setDuration(DURATION);
        animationFadeIn.addAnimation(animation2);
        animationFadeIn.setDuration(DURATION);

        animationFadeOut = new AnimationSet(true);
        Animation animation3 = new AlphaAnimation(1.0f, 0.0f);
        animation3.setDuration(DURATION);
        animationFadeOut.addAnimation(animation3);
        Animation animation4 = new ScaleAnimation(1f, 0.83f, 1f, 1f);
        animation4.setDuration(DURATION);
        animationFadeOut.addAnimation(animation4);
        animationFadeOut.setDuration(DURATION);

        animationMainIn = new ScaleAnimation(1.2f, 1f, 1f, 1f);
        animationMainIn.setDuration(DURATION);
        animationMainOut = new ScaleAnimation(1f, 1.2f, 1f, 1f);
        animationMainOut.setDuration(DURATION);

        // The context menu starts disabled until setEnableContextMenu(true) is called.
        isEnable = false;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (isEnableActivity) {
            // Reads the theme's windowBackground resource id, or 0 when there is none, and gives
            // it to the decor's first child before that child is detached and rehosted.
            TypedArray typedArray = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            final int background = typedArray.getResourceId(0, 0);
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            RelativeLayout layout1 = new RelativeLayout(this);
            layout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
            decorChild.setBackgroundResource(background);
            decor.removeView(decorChild);

            SearchScreenLayout relativeLayout = new SearchScreenLayout(this);

            // Order matters: the main helper first wraps the original content inside layout1, then
            // the context helper takes layout1 as its own content and places the result into the
            // search layout.
            mHelperMain.onPostCreate(savedInstanceState, layout1, decorChild);

            mHelperContext.onPostCreate(savedInstanceState, relativeLayout, layout1);
            // mainView is the first child the context helper left in the search layout; it is the
            // view that scales while the search layer animates.
            mainView = relativeLayout.getChildAt(0);

            // The search screen is inflated without a parent, hidden, and added after mainView so
            // it stacks above the menus; the finished tree then goes back into the decor.
            searchView = getLayoutInflater().inflate(FrameworkResources.R.layout.search_screen, null);
            searchView.setVisibility(View.GONE);

            relativeLayout.addView(searchView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            decor.addView(relativeLayout);
        }
    }

    /**
     * Looks up the id in the activity's own hierarchy first, then in the main helper, then in the
     * context helper. If the helpers were never created, it returns null without asking them.
     */
    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        if (v != null){
            return v;
        }

        if (mHelperMain != null && mHelperContext != null){
            v = mHelperMain.findViewById(id);
            return (v != null) ? v : mHelperContext.findViewById(id);
        }
        else{
            return null;
        }
    }

    @Override
    public void setContentView(int id) {
        // Inflates without a parent and routes through the two-argument overload with fill-parent
        // sizing, so both helpers register the view.
        setContentView(getLayoutInflater().inflate(id, null),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setContentView(View v, ViewGroup.LayoutParams params) {
        // The view is installed normally first, then registered with both helpers as their above
        // content.
        super.setContentView(v, params);

        if (isEnableActivity) {
            mHelperMain.registerAboveContentView(v, params);
            mHelperContext.registerAboveContentView(v, params);
        }
    }

    /**
     * The first layout becomes the main menu's behind view and the second becomes the context
     * menu's.
     */
    public void setBehindContentView(int id, int idc) {
        setBehindContentView(getLayoutInflater().inflate(id, null), getLayoutInflater().inflate(idc, null));
    }

    public void setBehindContentView(View v, View vc) {
        setBehindContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT),
                vc, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    @Override
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams, View viewc, ViewGroup.LayoutParams layoutParamsc) {
        if (isEnableActivity) {
            mHelperMain.setBehindContentView(view, layoutParams);
            mHelperContext.setBehindContentView(viewc, layoutParamsc);
        }
    }

    @Override
    public SlidingMenu getSlidingMenuMain() {
        // Returns null while the activity is disabled; otherwise returns the helper's menu.
        return isEnableActivity ? mHelperMain.getSlidingMenu() : null;
    }

    @Override
    public SlidingMenu getSlidingMenuContext() {
        return isEnableActivity ? mHelperContext.getSlidingMenu() : null;
    }

    @Override
    public void toggleMain() {
        if (isEnableActivity) {
            mHelperMain.toggle();
        }
    }

    @Override
    public void toggleContext() {
        if (isEnableActivity) {
            mHelperContext.toggle();
        }
    }

    @Override
    public void showAboveMain() {
        if (isEnableActivity) {
            mHelperMain.showAbove();
        }
    }

    @Override
    public void showAboveContext() {
        if (isEnableActivity) {
            L.e("!!!");
            mHelperContext.showAbove();
        }
    }

    @Override
    public void showBehindMain() {
        if (isEnableActivity) {
            mHelperMain.showBehind();
        }
    }

    @Override
    public void showBehindContext() {
        if (isEnableActivity) {
            mHelperContext.showBehind();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (isEnableActivity) {
            if (keyCode == KeyEvent.KEYCODE_BACK && searchView.getVisibility() == View.VISIBLE) {
                searchView.setVisibility(View.GONE);
                searchView.startAnimation(animationFadeOut);
                mainView.startAnimation(animationMainIn);

                return true;
            }

            boolean b = mHelperMain.onKeyUp(keyCode, event);
            if (b) {
                return b;
            }

            b = mHelperContext.onKeyUp(keyCode, event);
            if (b) {
                return b;
            }
        }

        return super.onKeyUp(keyCode, event);
    }


    public void setEnableContextMenu(boolean b) {
        isEnable = b;
    }

    /**
     * True only if the context menu was enabled through setEnableContextMenu and the main helper
     * reports isCloseFull. It needs the main helper to exist, which requires isEnableActivity.
     */
    public boolean isEnabledContext() {
        return isEnable && mHelperMain.isCloseFull();
    }

    /**
     * Does nothing until onPostCreate has built both views. It shows the search layer and plays
     * the fade-in against the content's scale-out. It then forces the soft keyboard open and
     * focuses the input_search field, which the search screen layout must contain.
     */
    public void showSearch() {
        if (searchView != null && mainView != null) {
            searchView.setVisibility(View.VISIBLE);
            searchView.startAnimation(animationFadeIn);
            mainView.startAnimation(animationMainOut);
            AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView)findViewById(FrameworkResources.R.id.input_search);
            ((InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            autoCompleteTextView.requestFocus();
        }
    }

    /**
     * Returns true if the search layer was visible and is now hidden with the same animations the
     * back key uses, and false if there was nothing to hide, so callers can decide whether to
     * consume their own event.
     */
    public boolean hideSearch() {
        if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            searchView.setVisibility(View.GONE);
            searchView.startAnimation(animationFadeOut);
            mainView.startAnimation(animationMainIn);
            return true;
        }

        return false;

    }

}
