/*
 * Bridges an Android service binding to a metadata retriever client. On connection it wraps the
 * service binder in a Messenger, stores that on the client, and then notifies the client through
 * its event method.
 */
package com.drataza.lvmediaplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/*************************************************************************************************************************/
/**
* Connection of the metadata retriever client to the metadata retriever service.
*/
/*************************************************************************************************************************/
final class ClientServiceConnection implements ServiceConnection {
	// ***** Other fields.
	final LVMediaMetadataRetrieverClient client;

	// ***** Methods.
	/*************************************************************************************************************************/
	/**
	* Constructor
	*/
	/*************************************************************************************************************************/
	ClientServiceConnection(LVMediaMetadataRetrieverClient client)
	{
		// Final, so every callback from this connection reaches the same client.
		this.client = client;
	}

	
    /*************************************************************************************************************************/
    /**
     * This method is called when service is connected to.
     * 
     * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName, android.os.IBinder)
     */
    /*************************************************************************************************************************/
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		// Assigned before the event below is raised, so the client can already send messages to
		// the service while it handles that event.
		client.serviceMessenger = new Messenger(service);
		
		// A locally built message with what 0, arg1 0, arg2 0 and an Integer 0 payload; it is
		// passed straight to the client on the calling thread, not sent through any messenger.
		Message message = Message.obtain(null, 0, 0, 0, Integer.valueOf(0));
		client.onMetadataServiceEvent(message);
	}

	
    /*************************************************************************************************************************/
    /**
     * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
     */
    /*************************************************************************************************************************/
	@Override
	public final void onServiceDisconnected(ComponentName className) {
	}
}
