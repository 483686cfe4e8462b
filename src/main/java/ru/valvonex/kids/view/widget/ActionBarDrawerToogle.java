/*
 * Drives a SlideDrawable drawer indicator from DrawerLayout callbacks and installs it as the
 * background of the ic_drawer view. The slider position is 0 when the drawer is closed and 1 when
 * it is open, and slide events move it in between. The drawable reaches the view only through
 * syncState, so that must be called before the indicator shows.
 */
package ru.valvonex.kids.view.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.widget.SlideDrawable;

public class ActionBarDrawerToogle implements DrawerLayout.DrawerListener{

    private final Activity mActivity;

    /** The icon that the sliding drawable is built from. */
    private Drawable mDrawerImage;

    /** The sliding drawable shown as the drawer indicator. */
    private SlideDrawable mSlider;

    private final DrawerLayout mDrawerLayout;

    private boolean mDrawerIndicatorEnabled = true;

    private static final float TOGGLE_DRAWABLE_OFFSET = 1 / 3f;

    public ActionBarDrawerToogle(Activity activity, DrawerLayout mDrawerLayout,int drawbleImage){
        mActivity  = activity;
        this.mDrawerLayout = mDrawerLayout;
        mDrawerImage = activity.getResources().getDrawable(drawbleImage);
        mSlider = new SlideDrawable(mActivity, mDrawerImage);
        mSlider.setOffset(TOGGLE_DRAWABLE_OFFSET);
    }

    /**
     * Reads the current open state of the start drawer, so the slider matches even if no drawer
     * callbacks have fired yet.
     */
    public void syncState(){
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)){
            mSlider.setPosition(1);
        }else{
            mSlider.setPosition(0);
        }

        if (mDrawerIndicatorEnabled) {
            setActionBarUpIndicator(mSlider);
        }
    }

    /**
     * setBackground exists from SDK 16, and older versions use setBackgroundDrawable. Nothing
     * happens if the activity has no ic_drawer view.
     */
    @TargetApi(16)
    private void setActionBarUpIndicator(Drawable drawable){


        View v = mActivity.findViewById(R.id.ic_drawer);
        if (v != null) {
            if (Build.VERSION.SDK_INT >= 16) {
                v.setBackground(drawable);
            } else {
                v.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        float glyphOffset = mSlider.getPosition();
        // Above half the position can only rise, and at or below half it can only fall. Example:
        // offset 0.8 from position 0 gives 0.6, and from position 1 it stays 1. Offset 0.3 gives
        // the smaller of the current position and 0.6.
        if (slideOffset > 0.5f) {
            glyphOffset = Math.max(glyphOffset, Math.max(0.f, slideOffset - 0.5f) * 2);
        } else {
            glyphOffset = Math.min(glyphOffset, slideOffset * 2);
        }
        mSlider.setPosition(glyphOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mSlider.setPosition(1);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mSlider.setPosition(0);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Disabling only stops later syncs from attaching the slider, so a drawable attached earlier
     * stays on the view.
     */
    public void setDrawerIndicatorEnabled(boolean toogle){
        mDrawerIndicatorEnabled = toogle;
        syncState();
    }
}
