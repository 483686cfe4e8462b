package com.drataza.lvmediaplayer;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;

/*************************************************************************************************************************/
/**
* This class implements the media metadata extractor service
*/
/*************************************************************************************************************************/
public class LVMediaMetadataRetrieverService extends Service {
    //*************************************************************************************
	
	
	// ***** Static fields.
	private static ProcessThread processThread=null;

	
	// ***** Inner classes.
	/*************************************************************************************************************************/
	/**
	* This implements a command handler that will be used by the messenger in charge of handling incoming commands.
	*/
	/*************************************************************************************************************************/
	private final class IncomingHandler extends Handler
	{
		/*************************************************************************************************************************/
		/**
		* This method handles incoming command
		* 
		* @param msg the incoming message. It should contain the command.
		*/
		/*************************************************************************************************************************/
		@Override
		public final void handleMessage(Message msg)
		{
	    	// Command codes: 3 scan, 4 start, 5 stop, 6 flush. Replies to clients use what 1 for
	    	// finished and 2 for error.
	    	switch (msg.what)
	    	{
	    	case 3: // Scan a media.
	    		if (msg.obj != null)
	    		{
	    			// msg.obj must be a MediaScanRequest. arg1 and arg2 give the thumbnail size,
	    			// and 0 in either skips the thumbnail.
	    			MediaScanRequest data = (MediaScanRequest) msg.obj;
		    		ScanTask task = new ScanTask();
		    		task.path = data.getPath();
		    		// Narrowed to int; it is echoed back as arg1 of the finished reply.
		    		task.requestId = (int) data.getRequestId();
		    		task.replyTo = msg.replyTo;
		    		task.thumbWidth = msg.arg1;
		    		task.thumbHeight = msg.arg2;
		    		// Same lock as ProcessThread uses when taking requests off the list.
		    		synchronized(pendingRequests)
		    		{
		        		// Add request in the list of pending requests.
		    			pendingRequests.add(task);
		    		}
		    		// Starts a thread if none exists or the last one terminated. A running thread
		    		// picks this task up when it dequeues its next request.
		    		ensureProcessThread();
	    		}
	    		break;
	    	
	    	case 4: // Start processing.
	    		if (false == ensureProcessThread())
	    		{
	    			Log.i("LVMediaMetadataRetrieverService", "IncomingHandler: processing task is not started");
	    		}
	    		break;
	    	
	    	case 5: // Stop processing.
	    		Log.i("LVMediaMetadataRetrieverService", "IncomingHandler: STOP_PROCESSING event");
	    		// stopProcessThread joins the worker, so this handler blocks until the current
	    		// native step finishes.
	    		if (false == stopProcessThread())
	    		{
	    			Log.i("LVMediaMetadataRetrieverService", "IncomingHandler: processing task is not stopped");
	    		}
	    		break;

	    	// The worker is stopped before the list is cleared. Dropped requests get no reply.
	    	case 6: // Flush commands.
	    		Log.i("LVMediaMetadataRetrieverService", "IncomingHandler: FLUSH_COMMANDS event");
	    		if (false == stopProcessThread())
	    		{
	    			Log.i("LVMediaMetadataRetrieverService", "IncomingHandler: processing task is not stopped");
	    		}
	    		if (false == clearPendingRequests())
	    		{
	    			Log.i("LVMediaMetadataRetrieverService", "IncomingHandler: commands are not flushed");
	    		}
	    		break;

	    	default:
	    		super.handleMessage(msg);
	    	}
		}	
	}

	
	/*************************************************************************************************************************/
	/**
	* This class is the thread class which continue to scan metadata in media files.
	*/
	/*************************************************************************************************************************/
	private final class ProcessThread extends Thread {
	    //*************************************************************************************		
		
		private boolean stopRequested = false;
		// Set under the list lock once this thread has found no request left and will exit.
		private volatile boolean exiting = false;
				
		
		/*************************************************************************************************************************/
		/**
		* Constructor.
		*/
		/*************************************************************************************************************************/
		public ProcessThread() {
		}
		
		/**
		 * Takes one request, creates a retriever, then loops until the list is empty or a stop is
		 * requested.
		 */
		@Override
		public final void run()
		{
			ScanTask request = null;
			
    		// Extract first request from the list of pending requests.
			synchronized(pendingRequests)
			{
	    		if (pendingRequests.size() == 0)
	    		{
	    	    	Log.w("LVMediaMetadataRetrieverService.processThread", "Error, no scanner info in list");
    				request = null;
    				exiting = true;
	    		} else
	    		{
		    		request = (ScanTask) pendingRequests.remove(0);
	    		}
			}
			
			// Create the media extractor object.
			final LVMediaMetadataRetriever metadataRetriever;
			try {
				metadataRetriever = new LVMediaMetadataRetriever();
			} catch (IllegalStateException e) {
				// If native setup fails the thread ends quietly, and queued requests stay in the
				// list.
				return;
			}
			
			// Loop to scan multiple files.
	    	while (null != request)
			{
	    		// stopRequested is checked before open, after open, before each reply and before
	    		// dequeuing. A stop therefore takes effect between native calls, never during one.
	    		if (true == stopRequested)
	    		{
	    			// Processing was requested to stop.
	    			break;
	    		}
	    		
	    		// Open the media.
	    		boolean succeeded=false;
				try {
					metadataRetriever.open(request.path);
					succeeded=true;
				} catch (Exception e) {
			    	Log.e("LVMediaMetadataRetrieverService.processThread", "Error when trying to retrieve info for file '"+request.path+"'");
			    	// Closing after a failed open lets the same retriever open the next request.
			    	metadataRetriever.close();
			    	
		    		// The error reply carries no request id (arg1 is 0).
		    		if (request.replyTo != null && false == stopRequested)
		    		{
		    			// Send an error message (what = 2) to the client.
		    			Message message = Message.obtain(null, 2, 0, 0);
		    			try
		    			{
		        			request.replyTo.send(message);
		    			}
		    			catch (RemoteException e1)
		    			{
		    				e1.printStackTrace();
		    			}
		    		}
				}
				
	    		if (true == stopRequested)
	    		{
	    			// Processing was requested to stop.
	    			break;
	    		}
	    		
				if (true == succeeded)
				{
					// Get metadata info.
					int duration = metadataRetriever.getDuration();
					Bitmap thumbnail = null;
					// The thumbnail is produced only when both dimensions are non-zero.
					if (request.thumbWidth != 0 && request.thumbHeight != 0) {
						thumbnail = metadataRetriever.getVideoThumbnail(request.thumbWidth, request.thumbHeight);		
					}
					// Either of these may be null and is stored as-is.
					LVMediaInfos infos = metadataRetriever.getMediaInfos();
					DRMInfos drmInfos = metadataRetriever.getDRMInfos();
				
					// Close the file.
					metadataRetriever.close();
					
		            // Start creating the information for the metadatas structure.
	            	LVMediaMetadata mediaInfo = new LVMediaMetadata();
	            	mediaInfo.setMediaDuration(duration);
	            	if (thumbnail != null) {
	            		mediaInfo.setMediaThumbnail(thumbnail);
	            	}
	            	mediaInfo.setMediaInfos(infos);
	            	mediaInfo.setMediaDRMInfos(drmInfos);
					
		    		// Finished reply: arg1 is the requestId and obj is the metadata.
		    		if (request.replyTo != null && false == stopRequested)
		    		{
		    			// Send a finish message (what = 1) to the client to deliver the metadatas info.
		    			Message message = Message.obtain(null, 1, request.requestId, 0, mediaInfo);
		    			try
		    			{
		        			request.replyTo.send(message);
		    			}
		    			catch (RemoteException e)
		    			{
		    				e.printStackTrace();
		    			}
		    		}
				}
	    		
	    		// Go to next request.
				synchronized(pendingRequests)
				{
		    		// When a stop is requested, request is left unchanged and the stop check at
		    		// the loop top ends the loop.
		    		if (false == stopRequested)
		    		{
		    			try
		    			{
				    		// remove(0) on an empty list throws, which ends the loop.
				    		request = (ScanTask) pendingRequests.remove(0);
		    			}
		    			catch (IndexOutOfBoundsException exception)
		    			{
		    				request = null;
		    				exiting = true;
		    			}
		    		}
				}
			}
			
	    	Log.i("LVMediaMetadataRetrieverService.processThread", "END OF WORKING THREAD FOR METADATAS");
		}
		
		/*************************************************************************************************************************/
		/**
		* This method will cause processing to stop (processing thread exits) as soon as possible.
		*/
		/*************************************************************************************************************************/
		public final void stopThread() {
			// Read by run between native calls.
			stopRequested = true;
		}
	}

	
	/*************************************************************************************************************************/
	/**
	* A pending scan request.
	*/
	/*************************************************************************************************************************/
	private final class ScanTask {
	    //*************************************************************************************
		public int requestId = 0;
	    public String path = null;
	    public Messenger replyTo = null;
	    public int thumbWidth = 0;
	    public int thumbHeight = 0;

	    public ScanTask() {
	    }
	}

	
	// ***** Other fields.
	private ArrayList pendingRequests = null;
    boolean running = false;
    
    /**
     * Messenger for the client to communicate with.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler());
    
	
	// ***** Methods.
	/*************************************************************************************************************************/
	/**
	* This method will ensure the process thread is running.
	* 
	* @return true if successfully started. false if could not start.
	*/
	/*************************************************************************************************************************/
	private boolean ensureProcessThread() {
    	// ***** If the process thread is null, create a new one.
    	if (null == processThread) {
    		// A Thread can be started only once, so a new one is built.
    		processThread = new ProcessThread();
    	} 
    	// ***** If the process thread is terminated, create new one.
    	else if (Thread.State.TERMINATED == processThread.getState() || processThread.exiting) {
    		// A terminated or exiting thread cannot take new requests and is replaced.
    		processThread = new ProcessThread();
    	}
    	
    	// ***** If the thread is not alive, start it.
    	if (!processThread.isAlive()) {
    		// A new, unstarted thread is not alive, so it is started here.
    		processThread.start();
    	}
    	
		// Always returns true.
		return true;
	}
	
	
	/*************************************************************************************************************************/
	/**
	* This method will stop the process thread.
	* 
	* @return true if successfully stopped, false if could not stop.
	*/
	/*************************************************************************************************************************/
	private static boolean stopProcessThread() {
		// Static, so the handler and onDestroy act on the same worker. join waits for run to exit,
		// and the field is then nulled so the next ensureProcessThread builds a new thread.
		if (null!=processThread) {
			processThread.stopThread();
			try {
				processThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			processThread = null;
		}
		
		return true;
	}
	
	
	/*************************************************************************************************************************/
	/**
	* This method will clear the pending requests.
	*/
	/*************************************************************************************************************************/
	private boolean clearPendingRequests() {
		// Locks the same list the worker reads from.
		synchronized(pendingRequests) {
    		// Clear the list of pending requests.
    		pendingRequests.clear();
		}
		
		return true;
	}

	
	// ***** Implementation of Service interface methods.
	/*************************************************************************************************************************/
	/**
	* @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	* 
	* This method returns START_STICKY, so the system restarts the service if it is killed.
	*/
	/*************************************************************************************************************************/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to restart the service after it is killed.
		return Service.START_STICKY;
	}

	
	/*************************************************************************************************************************/
	/**
	* @see android.app.Service#onBind(android.content.Intent)
	*/
	/*************************************************************************************************************************/
	@Override
	public IBinder onBind(Intent intent) {
	    // Clients send every command through this Messenger to IncomingHandler.
	    return messenger.getBinder();
	}

	
	/*************************************************************************************************************************/
	/**
	* @see android.app.Service#onCreate()
	*/
	/*************************************************************************************************************************/
	@Override
	public void onCreate() {
		// The list exists only from onCreate on; both the handler and the worker use it.
		pendingRequests = new ArrayList(0);
	}

	
	/*************************************************************************************************************************/
	/**
	* @see android.app.Service#onDestroy()
	*/
	/*************************************************************************************************************************/
	@Override
	public void onDestroy() {
    	// Waits for the worker to exit. Pending requests are left in the list.
    	stopProcessThread();
	}
}
