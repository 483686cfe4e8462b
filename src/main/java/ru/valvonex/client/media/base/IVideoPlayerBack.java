/*
 * Declares a player view that switches between AVD and video view modes, shows and hides its
 * panel, processes its surface size, and reports size, touch and configuration changes through a
 * nested Listener.
 */
package ru.valvonex.client.media.base;

import android.app.Activity;
import android.view.MotionEvent;

public interface IVideoPlayerBack {

    public static final int VIEW_MODE_AVD = 1;
    public static final int VIEW_MODE_VIDEO = 2;

    public interface Listener {
        public void onSizeChanged(int w, int h, int oldw, int oldh);

        public void onTouch(MotionEvent event);

        public void onConfigurationChanged();
    }

    public void initialize();

    public int getViewMode();

    public boolean setViewMode(int value, Activity owner);

    public void checkBottomPanel();

    public void requestLayout();

    public boolean isPanelShow();

    public void hideVideoPanel();

    public boolean canHideVideoPanel();

    public void hide();

    public void showVideo();

    public void showAvd();

    public void processSurface(int w, int h);

    public void showPanel();
}
