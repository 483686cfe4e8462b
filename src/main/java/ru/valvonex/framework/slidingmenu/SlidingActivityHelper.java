/*
 * Wraps an activity's content in a SlidingMenu and passes the activity's menu calls on to it.
 * onCreate must run first, since it builds the menu that every other method uses; onPostCreate
 * then places the content above and puts the menu into the container. The activity forwards key-up
 * events to onKeyUp so that Back can close an open menu.
 */
package ru.valvonex.framework.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives an activity one sliding menu: the main one opens from the left, the context one from the
 * right.
 */
public class SlidingActivityHelper {

    private final Activity mActivity;
    private final boolean mIsMain;
    private SlidingMenu mSlidingMenu;

    public SlidingActivityHelper(Activity activity, boolean isMain) {
        mActivity = activity;
        mIsMain = isMain;
    }

    public void onCreate(Bundle savedInstanceState) {
        // isMain picks the side: true makes the menu open from the left.
        mSlidingMenu = new SlidingMenu(mActivity, mIsMain);
    }

    /**
     * content slides over the menu; the menu takes its place in container.
     */
    public void onPostCreate(Bundle savedInstanceState, ViewGroup container, View content) {
        mSlidingMenu.setViewAbove(content);
        // content must have no parent at this point, since setViewAbove adds it to the menu as a
        // child.
        container.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View findViewById(int id) {
        // Searches both the content and the menu, since both are children of the SlidingMenu.
        return mSlidingMenu.findViewById(id);
    }

    /**
     * The content slides as a whole: onPostCreate hands over the view that holds it, so the
     * content view itself needs no keeping.
     */
    public void registerAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        mSlidingMenu.setViewBehind(view, layoutParams);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showAbove() {
        mSlidingMenu.showAbove();
    }

    public void showBehind() {
        mSlidingMenu.showBehind();
    }

    /**
     * Back closes an open menu.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isBehindShowing()) {
            showAbove();
            // Returning true tells the caller the key was handled, so Back only closes the menu
            // this time.
            return true;
        }
        return false;
    }

    /**
     * True while the menu is closed.
     */
    public boolean isCloseFull() {
        return !mSlidingMenu.isBehindShowing();
    }
}
