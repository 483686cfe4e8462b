/*
 * Declares the operations an activity offers for two sliding menus, main and context: supplying
 * both behind views, getting either menu, and toggling or showing either side.
 */
package ru.valvonex.framework.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams, View viewc, ViewGroup.LayoutParams layoutParamsc);

    public SlidingMenu getSlidingMenuMain();
    public SlidingMenu getSlidingMenuContext();


    public void toggleMain();
    public void toggleContext();

    public void showAboveMain();
    public void showAboveContext();

    public void showBehindMain();
    public void showBehindContext();

}
