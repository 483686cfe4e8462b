/*
 * Loops on its own thread, posting OnTick.tick to the main looper and then sleeping for the given
 * interval (500 ms by default), so ticks always run on the UI thread. stop only clears the flag:
 * the loop ends after its current sleep, and a tick already posted still runs.
 */
package ru.valvonex.client.media.base;

import android.os.Handler;
import android.os.Looper;

import ru.valvonex.framework.utils.L;

public class Ticker implements Runnable {
    public static final int DEFAULT_TICKER_TIME = 500;
    private final long time;
    private final Handler mainUiHandler;
    private final OnTick r;
    private boolean isWork = true;
    private final Thread thread = new Thread(this);

    public Ticker(OnTick onTick){
        this(onTick, DEFAULT_TICKER_TIME);
    }
    public Ticker(OnTick onTick, long time){
        this.time = time;
        mainUiHandler = new Handler(Looper.getMainLooper());
        this.r = onTick;
    }
    /**
     * A Thread can be started only once, so a second call throws.
     */
    public void start() throws Exception{
        thread.start();
    }
    @Override
    public void run() {
        while (isWork) {
            try {
                mainUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        r.tick();
                    }
                });
                Thread.sleep(time);
            } catch (Exception e){
                L.e(e);
            }
        }
    }
    public void stop() {
        isWork = false;
    }
    public interface OnTick {
        public void tick();
    }
}
