/*
 * Hides the system bars by writing flags to one view's system UI visibility, and tracks whether
 * they show in mVisible. hide and toggle change the bars and the flag together. The listener that
 * setup registers keeps the flag in step when the system changes the bars itself. Every change
 * from either path goes through setVisible, which calls the listener only when the state really
 * flips, so call setup before the bars can change or system changes go unheard.
 */
package ru.valvonex.kids.view.systemui;

import android.app.Activity;
import android.view.View;

/**
 * Hides and shows the system bars over a full screen view. flags are the View.SYSTEM_UI_FLAG_*
 * bits set while hidden (2 hides the navigation bar, 4 the status bar). The listener hears of
 * each change, whether made here or by the system, as when a touch brings the bars back.
 */
public class SystemUiHider {

    public interface OnVisibilityChangeListener {
        void onVisibilityChange(boolean visible);
    }

    private final View mAnchorView;
    private final int mFlags;
    /**
     * Starts true to match bars that show before hide is first called, so a first toggle hides
     * them.
     */
    private boolean mVisible = true;
    private OnVisibilityChangeListener mOnVisibilityChangeListener;

    private SystemUiHider(View anchorView, int flags) {
        mAnchorView = anchorView;
        mFlags = flags;
    }

    /**
     * The flags go on anchorView, whose window holds the bars, so the activity adds nothing.
     */
    public static SystemUiHider getInstance(Activity activity, View anchorView, int flags) {
        return new SystemUiHider(anchorView, flags);
    }

    public void setup() {
        // A view keeps only one such listener, so setup replaces any listener already set on
        // mAnchorView.
        mAnchorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The bars count as visible when none of mFlags' bits remain: with mFlags 6 and
                // visibility 2, 2 & 6 is 2, so they are hidden.
                setVisible((visibility & mFlags) == 0);
            }
        });
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    public void hide() {
        // Sets exactly mFlags, which clears any other visibility bits the view held.
        mAnchorView.setSystemUiVisibility(mFlags);
        setVisible(false);
    }

    public void toggle() {
        if (mVisible) {
            hide();
        } else {
            // Clears every flag, which shows both bars, then records the change.
            mAnchorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            setVisible(true);
        }
    }

    private void setVisible(boolean visible) {
        // Skips repeats, so when the system callback echoes a change made by hide or toggle, the
        // listener is not told twice.
        if (mVisible != visible) {
            mVisible = visible;
            if (mOnVisibilityChangeListener != null) {
                mOnVisibilityChangeListener.onVisibilityChange(visible);
            }
        }
    }
}
