/*
 * Runs a fixed list of runnables in order, with an optional intermediate runnable between
 * consecutive ones but not after the last. execute runs the sequence synchronously on the calling
 * thread; executeAsync posts the same sequence to a Handler bound to the constructing thread's
 * looper. The constructor must therefore run on a thread that has a Looper.
 */
package ru.valvonex.kids.model.runnables;

import android.os.Handler;

public class LinearExecutor {
    protected Runnable[] itemsLoads = null;
    protected Handler mHandler;
    Runnable mIntermediateRunnable;

    public LinearExecutor(Runnable... runnables) {
        itemsLoads = runnables;
        mHandler = new Handler();
    }

    public void sendIntermediateRunnable(Runnable runnable) {
        mIntermediateRunnable = runnable;
    }

    public void executeAsync() {
        for (int i = 0; i < itemsLoads.length; i++) {
            mHandler.post(this.itemsLoads[i]);
            if (mIntermediateRunnable != null) {
                if (i < itemsLoads.length - 1) {
                    mHandler.post(mIntermediateRunnable);
                }
            }
        }
    }

    public void execute() {
        for (int i = 0; i < itemsLoads.length; i++) {
            this.itemsLoads[i].run();
            if (mIntermediateRunnable != null) {
                if (i < itemsLoads.length - 1) {
                    mIntermediateRunnable.run();
                }
            }
        }
    }
}
