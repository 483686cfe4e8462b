/*
 * Fetches app version info on a background thread and hands it to listeners. load starts a fetch
 * while no info is held; getInfo answers at once from the cached value or queues the listener
 * until run finishes. run then calls the queued listeners on its worker thread under the sync lock
 * and clears the queue.
 */
package ru.valvonex.framework.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class AppVersionHolder implements Runnable {
    public static interface IAppVersionistener {
        void onInfo(AppVersionInfo info);
    }
    private static final Object sync = new Object();
    private static volatile boolean hasInfo = false;
    private static AppVersionInfo appVersion;
    private static int count = 0;

    private static List<IAppVersionistener> listeners = new ArrayList<>();
    public static synchronized void load() {
        if (!hasInfo) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.submit(new AppVersionHolder());

        }
    }

    public static synchronized void getInfo(IAppVersionistener listener) {
        synchronized (sync) {
            if (hasInfo) {
                listener.onInfo(appVersion);
            } else {
                listeners.add(listener);
            }
        }
    }

    @Override
    public void run() {
        // Up to five attempts to fetch the version info
        while (count < 5) {
        try {
                appVersion = BaseRequester.getVersionInfo(BaseUtils.getDeviceModel(), BaseUtils.getOrCreateUid());
                break;
            } catch (Exception e) {
                L.ee(e);
                // After five failures the loop ends with appVersion still null.
                ++count;
            }
        }
        synchronized (sync) {
            // Resetting the counter gives a later load call five fresh attempts.
            count = 0;
            hasInfo = (appVersion != null);
            // On failure hasInfo stays false and queued listeners wait for a later successful
            // load.
            if (hasInfo) {
                for (IAppVersionistener listener : listeners) {
                    listener.onInfo(appVersion);
                }
                listeners.clear();
            } else {
                L.ee("ERROR APP_VERSION NULL");
            }
        }
    }
}
