/*
 * Publishes video-watch actions and wall posts to Facebook through the active SDK session, then
 * reports the created object id or an error to a listener. The create, update and delete calls all
 * go through publishWatchAnnounce. That method checks that the session is open and already holds
 * the publish permission, then builds and runs the Graph request on an AsyncTask background
 * thread. postOnWall follows the same pattern for the me/feed edge. Both paths hand the Response
 * back on the UI thread to onPostActionResponse, which reads the id from the reply and calls the
 * listener. When the session is missing, not open, or lacks the permission, nothing is sent and
 * the listener hears nothing.
 */
package ru.valvonex.framework.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.util.Arrays;
import java.util.List;

import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.ProgressDialog;

public class FbPublishManager {
    public static final String TAG = FbPublishManager.class.getSimpleName();
    /**
     * WATCH_TYPE_* values choose the parameter name (movie, episode, tv_show, other) under which
     * the content URL is sent when a watch action is built.
     */
    public static final int WATCH_TYPE_MOVIE = 0;
    public static final int WATCH_TYPE_EPISODE = 1;
    public static final int WATCH_TYPE_TV_SHOW = 2;
    public static final int WATCH_TYPE_OTHER_VIDEO = 3;
    /**
     * ACT_TYPE_* values choose the Graph path and verb in publishWatchAnnounce: create posts to
     * me/video.watches, update posts to the action id, and delete sends DELETE to the action id.
     */
    public static final int ACT_TYPE_CREATE = 0;
    public static final int ACT_TYPE_UPDATE = 1;
    public static final int ACT_TYPE_DELETE = 2;
    /**
     * Request code attached to the publish-permission request, so the Activity result of that
     * re-authorization can be told apart from others.
     */
    public static final int FB_REAUTH_ACTIVITY_CODE = 100;
    /**
     * Every entry must already be granted on the session before publishWatchAnnounce sends
     * anything; requestPublishPermissions asks for the same list.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");
    /**
     * Cast to Activity in requestPublishPermissions, so it must be one there; onPostActionResponse
     * returns early when it is null.
     */
    private final Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Dereferenced without a check whenever a response arrives, so it must be non-null by then.
     */
    private OnGraphPublishedListener mGraphListener;

    public FbPublishManager(Context context, OnGraphPublishedListener graphListener) {
        mContext = context;
        mGraphListener = graphListener;
    }

    /**
     * No id is passed, so the URL is always added under the name picked by type; expires_in is
     * added only when positive.
     */
    public void createWatchAnnounce(int type, String url, int expires_in) {
        publishWatchAnnounce(type, url, expires_in, null, ACT_TYPE_CREATE);
    }

    /**
     * With a non-empty id no URL parameter is built and expires_in 0 adds nothing, so the DELETE
     * carries a null bundle.
     */
    public void deleteWatchAnnounce(String id) {
        publishWatchAnnounce(-1, null, 0, id, ACT_TYPE_DELETE);
    }

    /**
     * With a non-empty id the type argument is never read; only expires_in (when positive) is
     * POSTed to the action's own path.
     */
    public void updateWatchAnnounce(int expires_in, String id) {
        publishWatchAnnounce(0, null, expires_in, id, ACT_TYPE_UPDATE);
    }

    /**
     * Both callbacks run on the UI thread from onPostExecute; onGraphPublished gets the id field
     * of the Graph reply, and onError fires when the reply has no id.
     */
    public interface OnGraphPublishedListener {
        void onGraphPublished(String id);

        void onError();
    }

    /**
     * Does not ask for missing permissions; when the session is closed or lacks publish_actions it
     * returns without starting a task.
     */
    public void publishWatchAnnounce(final int type, final String url, final int expires_in, final String id, final int actType) {
        Session session = Session.getActiveSession();
        // OPENED_TOKEN_UPDATED also counts as open, since only the token was refreshed.
        if (session != null && (session.getState() == SessionState.OPENED || session.getState() == SessionState.OPENED_TOKEN_UPDATED)) {
            List<String> permissions = session.getPermissions();

            if (permissions.containsAll(PERMISSIONS)) {
                AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
                    @Override
                    protected Response doInBackground(Void... voids) {
                        Bundle params = null;
                        // The URL parameter is built for every create, and for update or delete
                        // only when the id is null or empty; e.g.
                        // createWatchAnnounce(WATCH_TYPE_EPISODE, u, 0) yields a bundle holding
                        // just episode=u.
                        if (id == null || id.length() == 0 || actType == ACT_TYPE_CREATE) {
                            params = new Bundle();
                            String actionType = null;
                            switch (type) {
                                case WATCH_TYPE_MOVIE:
                                    actionType = "movie";
                                    break;
                                case WATCH_TYPE_EPISODE:
                                    actionType = "episode";
                                    break;
                                case WATCH_TYPE_TV_SHOW:
                                    actionType = "tv_show";
                                    break;
                                case WATCH_TYPE_OTHER_VIDEO:
                                    actionType = "other";
                                    break;
                            }
                            params.putString(actionType, url);
                            L.e("actionType:", actionType);
                        }
                        // Zero or negative values are left out; the bundle is created here if the
                        // URL step made none, so an update of id "123" with 3600 sends only
                        // expires_in=3600.
                        if (expires_in > 0) {
                            if (params == null) params = new Bundle();
                            params.putInt("expires_in", expires_in);
                            L.e("expiresIn:", expires_in);
                        }

                        String graphPath;
                        HttpMethod method;
                        // An unknown actType makes doInBackground return null, which
                        // onPostActionResponse ignores without a callback.
                        switch (actType) {
                            case ACT_TYPE_CREATE:
                                graphPath = "me/video.watches";
                                method = HttpMethod.POST;
                                break;
                            case ACT_TYPE_UPDATE:
                                graphPath = id;
                                method = HttpMethod.POST;
                                break;
                            case ACT_TYPE_DELETE:
                                graphPath = id;
                                method = HttpMethod.DELETE;
                                break;
                            default:
                                return null;
                        }
                        L.e("graphPath:", graphPath);

                        // Uses the session that is active at this moment; executeAndWait blocks
                        // until the reply, which is why this runs in doInBackground.
                        Request request = new Request(Session.getActiveSession(), graphPath, params, method);
                        return request.executeAndWait();
                    }

                    @Override
                    protected void onPostExecute(Response response) {
                        // Runs on the UI thread, so listener callbacks may update views directly.
                        onPostActionResponse(response);
                    }
                };
                task.execute();
            }
        }
    }

    public void postOnWall(final String url, final String description) {
        postOnWall(url, description, null);
    }

    /**
     * url and description are always sent; picture is added only when it is non-null.
     */
    public void postOnWall(final String url, final String description, final String picture) {
        Session session = Session.getActiveSession();
        if (session != null && (session.getState() == SessionState.OPENED || session.getState() == SessionState.OPENED_TOKEN_UPDATED)) {
            AsyncTask<Void, Void, Response> task = new AsyncTask<Void, Void, Response>() {
                @Override
                protected Response doInBackground(Void... voids) {
                    Bundle params = new Bundle();
                    params.putString("link", url);
                    params.putString("description", description);
                    if (picture != null) {
                        params.putString("picture", picture);
                    }

                    // This local list shadows the class field and demands publish_stream, not
                    // publish_actions; when it is missing, null is returned and no callback fires.
                    List<String> PERMISSIONS = Arrays.asList("publish_stream");
                    Session session = Session.getActiveSession();
                    List<String> permissions = session.getPermissions();
                    if (!permissions.containsAll(PERMISSIONS)) {
                        return null;
                    }

                    String graphPath = "me/feed";
                    HttpMethod method = HttpMethod.POST;
                    Request request = new Request(Session.getActiveSession(), graphPath, params, method);
                    return request.executeAndWait();
                }

                @Override
                protected void onPostExecute(Response response) {
                    onPostActionResponse(response);
                }
            };
            task.execute();
        }
    }


    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(FrameworkResources.R.style.AppThemeDialogLight,mContext, "", "loading", true, false);
    }

    /**
     * Clearing the field after dismiss makes a second call do nothing.
     */
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Asks for publish_actions with a friends-only default audience; the outcome returns to the
     * Activity under FB_REAUTH_ACTIVITY_CODE.
     */
    private void requestPublishPermissions(Session session) {
        if (session != null) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest((Activity) mContext, PERMISSIONS)
                    .setDefaultAudience(SessionDefaultAudience.FRIENDS)
                    .setRequestCode(FB_REAUTH_ACTIVITY_CODE);
            session.requestNewPublishPermissions(newPermissionsRequest);
        }
    }

    /**
     * A null response produces no callback at all; otherwise a reply without an id counts as
     * failure, so the listener hears onError before the error is logged.
     */
    private void onPostActionResponse(final Response response) {
        if (mContext == null) return;
        if(response != null) {
            PostResponse postResponse = response.getGraphObjectAs(PostResponse.class);
            if (postResponse != null && postResponse.getId() != null) {
                mGraphListener.onGraphPublished(postResponse.getId());
            } else {
                mGraphListener.onError();
                handleError(response.getError());
            }
        }
    }

    /**
     * Only logs; a null error object is logged as no response from the server.
     */
    private void handleError(FacebookRequestError error) {
        String dialogBody = null;
        if (error == null) {
            dialogBody = "No response from server";
        } else {
            dialogBody = error.getErrorMessage();
        }
        L.e(dialogBody);
    }

    /**
     * Typed view over the Graph reply so that getId reads its id field.
     */
    private interface PostResponse extends GraphObject {
        String getId();
    }

}
