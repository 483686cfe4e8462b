/*
 * Runs a periodic poll on a background looper thread owned by the service. Each start request
 * triggers an immediate call to the subclass's onUpdate. While onUpdate returns true, the call
 * repeats every UPDATE_TIME milliseconds; once it returns false, the service stops itself.
 * onCreate must run before onStartCommand because it builds the thread and handler that update()
 * posts to, and onDestroy quits that thread. Every post first removes queued update messages, so
 * at most one is pending at a time.
 */
package ru.valvonex.kids.model.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

public abstract class UpdateService extends Service{

    private static final String TAG = UpdateService.class.getName();
    /**
     * Delay between repeated onUpdate calls, in milliseconds (1000 ms is one second).
     */
    private static final int UPDATE_TIME = 1000;

    private HandlerThread mUpdateThread;
    private Handler mUpdateHandler;

    private static final int MSG_UPDATE = 1;

    /**
     * Kept so that stopSelf(startId) stops the service only if no newer start request has arrived
     * since; each onStartCommand overwrites it.
     */
    private int mLastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        mUpdateThread = new HandlerThread(TAG + "-UpdateThread");
        mUpdateThread.start();
        mUpdateHandler = new Handler(mUpdateThread.getLooper(), mUpdateCallback);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        final int result = super.onStartCommand(intent, flags, startId);
        mLastStartId = startId;
        update();
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        quitUpdateThread();
    }

    private Handler.Callback mUpdateCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            // Lowers the priority of the looper thread itself, which then runs every later
            // onUpdate call.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            final boolean isActive = onUpdate();

            if (isActive) {
                updateDelayed();
            } else {
                stopSelf(mLastStartId);
            }

            return true;
        }

    };

    private void update() {
        mUpdateHandler.removeMessages(MSG_UPDATE);
        mUpdateHandler.obtainMessage(MSG_UPDATE).sendToTarget();
    }

    private void updateDelayed() {
        mUpdateHandler.removeMessages(MSG_UPDATE);
        mUpdateHandler.sendMessageDelayed(mUpdateHandler.obtainMessage(MSG_UPDATE), UPDATE_TIME);
    }

    /**
     * Called repeatedly until returns <code>false,</code> in which case service will stop itself.
     */
    protected abstract boolean onUpdate();

    private void quitUpdateThread() {
        if (mUpdateThread != null) {
            mUpdateThread.quit();
            mUpdateThread = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
