/*
 * An ImageView that plays a frame animation while shown. show and hide send their work through
 * View.post, so the view changes run on the UI thread in the order the calls were made.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ru.valvonex.child.R;

/**
 * Animated spinner shown while buffering.
 */
public class Spinner extends ImageView {
    /**
     * Spinning progress animation.
     */
    private AnimationDrawable bufferingAnimation = null;

    public Spinner(Context context) {
        this(context, null);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
      post(new Starter());
    }

    public void hide() {
      post(new Stopper());
    }

    //
    // Shows spinner and starts animation
    //
    class Starter implements Runnable {
        public void run() {
            setVisibility(VISIBLE);
            // The cast assumes time_spinner resolves to an AnimationDrawable.
            setImageResource(R.drawable.time_spinner);
            bufferingAnimation  = (AnimationDrawable) getDrawable();
            bufferingAnimation.start();
        }
    }

    //
    // Hides spinner
    //
    class Stopper implements Runnable {
       
        public void run() {
            // The view is only hidden; the animation is not stopped here.
            setVisibility(GONE);
        }

    }
}
