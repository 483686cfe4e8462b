/*
 * Reports a one-time activation event for the host app's package and a caller-supplied user id by
 * posting a form-encoded event to the Google Analytics collect endpoint on a background thread. A
 * shared preference flag records success, so later tasks find it and skip the network call. A
 * static semaphore with one permit is taken in the background step and given back only in
 * onPostExecute. Tasks therefore run one after another, and each one sees the flag the previous
 * one wrote.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/*************************************************************************************************************************/
/**
 * This class is reporting the activation of the SDK (referencing the application package name) for a unique given user id.
 */
/*************************************************************************************************************************/
final class ActivationReportTask extends AsyncTask {
    //*************************************************************************************
	
	
	//*****  static field.
	private static Semaphore semaphore = new Semaphore(1);
	
	
	// ***** Other fields.
    private String userId = null;
    private String packageName = null;
    private String eventLabel = null;
    private Context context = null;
	
	
	// ***** Methods.
	ActivationReportTask(Context applicationContext, String userId, String activationEvent) {
		
		this.userId = userId;
		this.eventLabel = activationEvent;
		this.context = applicationContext;
		// Read from the application info, so the event action always names the app that owns the
		// context.
		this.packageName = applicationContext.getApplicationInfo().packageName;
		
		String debugMessage = "LVSDKActivationReportTask: " + this.userId + ", " + activationEvent + ", " + this.packageName;
	}


    /**
     * NON UI-Thread.
     * This method post the event on the Google analytics servers.
     */
	private Integer sendReport()
	{
		try
		{
			// Blocks until the previous task's onPostExecute releases the permit, so the
			// preference check below runs only after any earlier report has finished.
			semaphore.acquire();
		}
		catch (InterruptedException exception)
		{
		}

		Integer ret = Integer.valueOf(0);
		
		SharedPreferences preferences = this.context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE);
		// Only the key's presence is tested, not its stored value; result 1 tells onPostExecute
		// the user is already registered.
		if (preferences.contains("sdk_activated"))
		{
			ret = Integer.valueOf(1);
		}
		else
		{			
			HttpPost httpPost = new HttpPost("https://ssl.google-analytics.com/collect");
	    
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
			
			nameValuePairs.add(new BasicNameValuePair("v", "1"));
			nameValuePairs.add(new BasicNameValuePair("tid", "UA-00000000-0"));
			nameValuePairs.add(new BasicNameValuePair("cid", this.userId));
			
			nameValuePairs.add(new BasicNameValuePair("t", "event"));
			
			// The category is fixed, the action carries the package name and the label carries the
			// event string given to the constructor.
			nameValuePairs.add(new BasicNameValuePair("ec", "qp_sdk_activation"));
			nameValuePairs.add(new BasicNameValuePair("ea", this.packageName));
			nameValuePairs.add(new BasicNameValuePair("el", this.eventLabel));
			

			String userAgent = new String("QuickPlayer/5.0 (Android; " +Build.VERSION.CODENAME+ ")");
			httpPost.setHeader("User-Agent", userAgent);		
	
			try {
			    // If the default charset is unsupported, the method returns -1 without sending any
			    // request.
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			} catch (UnsupportedEncodingException e) {
				return -1;
			}
			
			DefaultHttpClient httpclient = new DefaultHttpClient();
	    
			int responseCode = -1;
			try {
			    HttpResponse response = httpclient.execute(httpPost);
				responseCode = response.getStatusLine().getStatusCode();
			    String debugMessage = "reponseCode = " + responseCode;
			    // Only status 200 counts as success; any other status, such as 204 or 302, yields
			    // -2 and leaves the flag unset, so a later task sends the report again.
			    if (HttpStatus.SC_OK == responseCode) {

					SharedPreferences.Editor prefsPrivateEditor = this.context.getSharedPreferences("quickplayerActivationPrefs", Context.MODE_PRIVATE).edit();
					prefsPrivateEditor.putBoolean("sdk_activated", true);
					// commit writes synchronously, so the flag is stored before onPostExecute
					// releases the semaphore for the next task.
					prefsPrivateEditor.commit();
				
					ret = Integer.valueOf(0);
			    } else {
			    	ret = Integer.valueOf(-2);
			    }
			} catch (ClientProtocolException e) {
				// Protocol and I/O failures both map to -1, so onPostExecute logs them the same
				// way.
				ret = Integer.valueOf(-1);
			} catch (IOException e) {
				ret = Integer.valueOf(-1);
			}
		}
		    
		return ret;
	}
    
    @Override
    protected final Object doInBackground(Object[] params)
    {
        return sendReport();
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
        final Integer resultInt = (Integer) result;
		super.onPostExecute(resultInt);
    	// Only codes other than 0 and 1, that is -1 or -2, reach the warning log.
    	if (0 == resultInt.intValue()) {
    		String debugMessage = "Successfully registered user " + this.userId + " for app " + this.packageName;
    	} else if (1 == resultInt.intValue()) {
    		String debugMessage = "User " + this.userId + " for app " + this.packageName + " already registered";
    	} else {
    		Log.w("LVSDKActivationReportTask", "Failed registering user " + this.userId + " for app " + this.packageName + "; res=" + resultInt);
    	}
       
       // Released on the UI thread rather than at the end of sendReport, so a queued task stays
       // blocked until this task's result has been delivered.
       semaphore.release();
    }
}
