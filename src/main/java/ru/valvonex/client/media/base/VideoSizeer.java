/*
 * Fetches a URL's Content-Length on a new thread and passes it to OnLen.onLen on that same
 * background thread, not the UI thread; URLConnection gives -1 when the length is unknown. On any
 * exception the callback is not called.
 */
package ru.valvonex.client.media.base;

import java.net.URL;
import java.net.URLConnection;

import ru.valvonex.framework.utils.L;

public class VideoSizeer {
    public static int kbs = 0;

    public static interface OnLen{
        public void onLen(int len);
    }

    public static void getSize(String ur, final OnLen onLen) {
        final String url = ur;
        new Thread(){
            public void run(){
                try {
                    URL urlAddress = new URL(url);
                    URLConnection connection = urlAddress.openConnection();
                    int kbs = connection.getContentLength();
                    onLen.onLen(kbs);
                }catch (Exception e) {
                    L.e(e);
                }
            }
        }.start();

    }


}
