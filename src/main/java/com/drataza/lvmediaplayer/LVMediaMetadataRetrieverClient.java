/*
 * Binds to the metadata service, then sends scan requests as messages whose replyTo points at a
 * main-looper handler. Every reply therefore reaches the subclass's onMetadataServiceEvent on the
 * main thread. process needs the connection to have set serviceMessenger first, so
 * connectToService must have completed before it is called.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Client of LVMediaMetadataRetrieverService. Every event reaches onMetadataServiceEvent on the main
 * thread: what 0 once connected, then the service's replies, 1 finished (arg1 the media id, obj the
 * LVMediaMetadata) and 2 failed.
 */
public abstract class LVMediaMetadataRetrieverClient
{
    // Set by ClientServiceConnection once the service is bound.
    Messenger serviceMessenger = null;

    private final Context context;
    /**
     * Created once per client, so all requests share one reply channel. handleMessage returns true
     * to mark each message as handled.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            onMetadataServiceEvent(msg);
            return true;
        }
    }));

    public LVMediaMetadataRetrieverClient(Context context)
    {
        this.context = context;
    }

    /**
     * Binds the service; each call makes a new connection, which reports what 0 again.
     */
    public void connectToService()
    {
        // BIND_AUTO_CREATE starts the service if it is not already running.
        context.bindService(new Intent(context, LVMediaMetadataRetrieverService.class), new ClientServiceConnection(this),
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Asks the connected service to scan a media; the reply comes to onMetadataServiceEvent.
     * A thumbnail size of 0 asks for no thumbnail.
     */
    public void process(String path, int mediaId, int thumbnailWidth, int thumbnailHeight)
    {
        // What 3 is the scan command. arg1 and arg2 carry the thumbnail width and height, and obj
        // carries the path and id; the int mediaId is widened to the request's long id.
        final Message message = Message.obtain(null, 3, thumbnailWidth, thumbnailHeight, new MediaScanRequest(path, mediaId));
        message.replyTo = replyMessenger;
        try
        {
            serviceMessenger.send(message);
        }
        catch (RemoteException e)
        {
            Log.e("LVMediaMetadataRetrieverClient", "process - " + e);
        }
    }

    public abstract void onMetadataServiceEvent(Message msg);
}
