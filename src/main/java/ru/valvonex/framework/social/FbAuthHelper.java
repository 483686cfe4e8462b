/*
 * Drives sign-in with the Facebook SDK's static active session and asks the Graph API for the
 * user's id. logIn either asks an open session for publish permissions or creates and opens a new
 * one; the outcome comes back through the session's callbacks, not a return value.
 */
package ru.valvonex.framework.social;

import android.app.Activity;

import com.facebook.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseRequester;
import ru.valvonex.framework.model.RequestBuilder;

/**
 * Facebook sign-in through the SDK's active session. Opening it is reported to the session
 * callback that the activity registers (kids MainActivity), which logs the user in with the token.
 */
public class FbAuthHelper {
    private static final String URL_GRAPH_ME = "https://graph.facebook.com/me";

    private final Activity mActivity;
    /**
     * Empty until setPublishPermissions is called; the given list is kept as is, so the caller's
     * later changes to it apply to the next logIn.
     */
    private List<String> mPublishPermissions = new ArrayList<String>();

    public FbAuthHelper(Activity activity) {
        mActivity = activity;
    }

    public void setPublishPermissions(List<String> permissions) {
        mPublishPermissions = permissions;
    }

    /**
     * Opens the active session for publishing, or asks an open one for the publish permissions.
     */
    public void logIn() {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(mActivity, mPublishPermissions));
        } else {
            // A session that is neither open nor closed, such as one still opening, is reused
            // rather than replaced.
            if (session == null || session.isClosed()) {
                session = new Session(mActivity);
                Session.setActiveSession(session);
            }
            session.openForPublish(new Session.OpenRequest(mActivity).setPermissions(mPublishPermissions));
        }
    }

    /**
     * Closes the active session and forgets its token.
     */
    public static void logoutWithoutConfirmation() {
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    /**
     * The Facebook id of the token's user, asked of the Graph API; blocks.
     */
    public static String getUserId(String accessToken) throws IOException, JSONException {
        final RequestBuilder rb = new RequestBuilder();
        rb.putParametr("fields", "id");
        rb.putParametr("access_token", accessToken);
        // Throws JSONException if the response has no id field, as when the Graph API answers with
        // an error object.
        return new JSONObject(BaseRequester.requestGetString(URL_GRAPH_ME, rb)).getString("id");
    }
}
