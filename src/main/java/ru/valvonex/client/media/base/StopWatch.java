/*
 * Measures wall-clock milliseconds across start and pause cycles. Each running stretch is added to
 * elapsed when pause or stop is called, and getElapsedTime also adds the stretch in progress while
 * running. start resets only startTime, so calling it after pause resumes accumulating on top of
 * the stored total.
 */
package ru.valvonex.client.media.base;

import ru.valvonex.framework.utils.L;

public class StopWatch {

    public enum State {
        IDLE, RUNNING, PAUSED, STOPPED
    }

    private State state;
    private long elapsed;
    private long startTime;

    public StopWatch() {
        state = State.IDLE;
        startTime = -1;
        elapsed = 0;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        L.d();
        state = State.RUNNING;
    }

    /**
     * Adds a signed offset in milliseconds to the stored total, in any state.
     */
    public void addCorrection(long correction) {
        elapsed += correction;
    }

    /**
     * Only a running watch adds its current stretch; in other states the stored total is returned,
     * which is 0 before the first start.
     */
    public long pause() {
        if (state == State.IDLE) {
            return 0;
        } else if (state == State.STOPPED || state == State.PAUSED) {
            return elapsed;
        }
        L.d();
        elapsed += (System.currentTimeMillis() - startTime);
        state = State.PAUSED;
        return elapsed;
    }

    public long stop() {
        if (state == State.IDLE) {
            return 0;
        } else if (state == State.STOPPED || state == State.PAUSED) {
            return elapsed;
        }
        elapsed += (System.currentTimeMillis() - startTime);
        state = State.STOPPED;
        return elapsed;
    }

    /**
     * startTime is left as it was; the next start overwrites it anyway.
     */
    public void reset() {
        elapsed = 0;
        state = State.IDLE;
    }

    public long getElapsedTime() {
        if (state == State.IDLE) {
            return 0;
        }

        long endTime = System.currentTimeMillis();

        L.i("StartTime: ", startTime, " Elapsed time: ", elapsed);

        return (state == State.RUNNING) ? elapsed + (endTime - startTime) : elapsed;
    }

    /**
     * Rounds half up: 1499 ms gives 1 and 1500 ms gives 2.
     */
    public int getElapsedTimeSecs() {
        double seconds = (double) getElapsedTime() / 1000.0;
        return (int) Math.round(seconds);
    }

    public static void main(String[] args) {
        StopWatch s = new StopWatch();
        s.start();
        // code you want to time goes here
        s.stop();
        System.out.println("elapsed time in milliseconds: " + s.getElapsedTime());
    }

}
