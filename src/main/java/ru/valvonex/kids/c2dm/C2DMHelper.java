/*
 * Wraps the C2DM push flow. registration and unRegister send service intents to the Google
 * services package. The token comes back through C2DMReceiver, which stores it in preferences for
 * getToken to read. sendRegistrationToken posts the token with an MD5 key to the push server on a
 * background thread and records in preferences whether the server answered 200, which isRegistered
 * reads back. isPushEnabled reads a user switch that defaults to on.
 */
package ru.valvonex.kids.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.twmacinta.util.MD5;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class C2DMHelper {

    private static final String TAG = "C2DM";
    private static final String GSF_PACKAGE = "com.google.android.gsf";

    public static void registration(Context context, String senderID) {
        Intent registrationIntent = new Intent(Constants.ACTION_REGISTER);
        // A service intent names its package (Android 5 refuses implicit ones); the C2DM service is Google's.
        registrationIntent.setPackage(GSF_PACKAGE);
        // The "app" extra is a PendingIntent that identifies the calling app to the service;
        // Android 12 requires each PendingIntent to declare whether it is mutable.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        registrationIntent.putExtra("sender", senderID);
        context.startService(registrationIntent);
    }

    public static void unRegister(Context context) {
        Intent unregIntent = new Intent(Constants.ACTION_UNREGISTER);
        unregIntent.setPackage(GSF_PACKAGE);
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        context.startService(unregIntent);
    }

    @Deprecated
    public static void sendRegistrationToken(final Context context, final String token) {
        // Runs the network call off the main thread; the caller learns the outcome only from the
        // stored flag.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                boolean isRegistrationSuccess = false;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpPost httpPost = new HttpPost(Constants.C2DM_SERVER_URL);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("token", token));
                    // The key is generateSalt's hash of the token combined with the shared
                    // TOKEN_SALT.
                    nameValuePairs.add(new BasicNameValuePair("key", generateSalt(token)));
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                    httpPost.setHeader("Content-Encoding", "UTF-8");
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    final int responseCode = httpResponse.getStatusLine().getStatusCode();
                    Log.e(TAG, "send token status code: " + responseCode);
                    // Only status 200 counts as registered; any other code leaves the flag false.
                    if (responseCode == 200) {
                        isRegistrationSuccess = true;
                        // The body is closed unread, which releases the connection.
                        InputStream instream = httpEntity.getContent();
                        instream.close();
                    }

                } catch (ClientProtocolException e) {
                    Log.e(TAG, "ClientProtocolException " + e.toString());
                } catch (IOException e) {
                    Log.e(TAG, "IOException " + e.toString());
                } catch (Exception e) {
                    Log.e(TAG, "Exception " + e.toString());
                } finally {
                    // The finally block always shuts the client down and writes the flag, so any
                    // failure stores false over an earlier success.
                    httpClient.getConnectionManager().shutdown();
                    PreferencesManager.getInst().put(Constants.KEY_IS_TOKEN_REGISTRED, isRegistrationSuccess);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Hex MD5 of the token followed by the salt, encoded as UTF-8.
     */
    private static String generateSalt(String token) throws UnsupportedEncodingException {
        MD5 md5 = new MD5();
        md5.Update(token + Constants.TOKEN_SALT, "utf-8");
        return md5.asHex();
    }

    public static boolean isC2DMSupported() {
        // FROYO (API 8) is the first level that has C2DM.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    @Deprecated
    public static boolean isRegistered() {
        return PreferencesManager.getInst().get(Constants.KEY_IS_TOKEN_REGISTRED, false);
    }

    public static String getToken() {
        // Empty string when no token has been stored yet.
        return PreferencesManager.getInst().get(Constants.KEY_C2DM_TOKEN, "");
    }

    public static boolean isPushEnabled() {
        // Defaults to true, so notifications are shown unless the switch has been turned off.
        return PreferencesManager.getInst().get("PUSH_ENABLED", true);
    }
}
