/*
 * Posts a share of a piece of content to one of several social services, chosen by type. The
 * outcome goes to Presenter as message 6272 on success or 6273 on failure, with this object as
 * payload. Callers fill the public fields (contentInfo, service, message and type, plus
 * facebookBundle and facebook for type 1) and then call send with the link; send blocks on network
 * calls. Two services need request signatures, which MailRuUtils and OKUtils build from sorted
 * ParamEntry lists. requestServers and requestServersOk open the built URL and judge the reply.
 */
package ru.valvonex.framework.social;

import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.Util;
import com.hippoapp.asyncmvp.core.Presenter;
import com.twmacinta.util.MD5;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class WallPost implements BaseConstants.SocialKeys {

    /**
     * Filled with the content title and TITLE_LINK; every branch of send starts its post text with
     * this.
     */
    public static final String TITLE_PATTER = "Смотрю «%s» на videosite.example через Android %s. ";
    public static final String TITLE_LINK = "http://www.videosite.example/devices/phones";
    public static final String CONTENT_LINK_SHARE = "http://www.videosite.example/watch/";

    public BaseContentInfo contentInfo;
    public Service service;
    public String message;
    /**
     * Selects the branch in send, 0 to 4. Any other value does nothing and sends no message at
     * all.
     */
    public int type;
    public String title;
    public Bundle facebookBundle;
    public Facebook facebook;
    
    public static String getShareLinkNoWWW(long hruOrVideoId){
        return (CONTENT_LINK_SHARE + hruOrVideoId).replace("http://www.", "");
    }

    /**
     * Keeps at most i characters, including a three-dot suffix. For i = 30, a 40-character title
     * becomes its first 27 characters plus "...". Null or short input is returned unchanged. i
     * must be at least 3.
     */
    public static String subString(String description, int i) {
        if (description != null && description.length() > i)
            return description.substring(0, i-3) + "...";
        return description;
    }
    /**
     * Returns only the HTTP status; the body is read to the end and discarded. getInputStream
     * throws for error statuses, so in that case callers get an IOException instead of a code.
     */
    public static int requestServers(final String url) throws IOException {
        // the query carries the session key, so it is left out of the log
        L.e("url = ", url == null ? null : url.split("\\?", 2)[0]);
        final URL siteUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        final int ret = conn.getResponseCode();

        // read the response body to the end
        while (bufferedReader.readLine() != null) {
        }

        bufferedReader.close();
        return ret;
    }

    public static int requestServersOk(final String url) throws IOException {
        // the query carries the access token, so it is left out of the log
        L.e("url = ", url == null ? null : url.split("\\?", 2)[0]);
        final URL siteUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) siteUrl.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.connect();
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder response = new StringBuilder();

        String sResponse;
        while ((sResponse = bufferedReader.readLine()) != null) {
            response = response.append(sResponse);
        }

        bufferedReader.close();
        // Success is judged by the body, not the status: HTTP_OK if it contains
        // "compositeShareId", otherwise 1000, which send treats as failure.
        return response.toString().contains("compositeShareId") ? HttpURLConnection.HTTP_OK : 1000;
    }

    public void send(String link) {
        try {
            switch (type) {
                case 0:
                    // The post text is the formatted title followed by the user message, or by
                    // nothing when message is null.
                    final String staticTextVk = new StringBuilder().append(String.format(TITLE_PATTER, contentInfo.title, TITLE_LINK)).append(message == null ? "" : message).toString();
                    final String staticUrlVk = link;                    
                    if (BaseSocialController.postToWall(staticTextVk, staticUrlVk, service.getToken())) {
                        Presenter.getInst().sendViewMessage(6272, this);
                    }else{
                        Presenter.getInst().sendViewMessage(6273, this);
                    }
                    break;
                case 1:
                    final String staticTextFb = new StringBuilder().append(String.format(TITLE_PATTER, contentInfo.title, TITLE_LINK)).append(message == null ? "" : message).toString();
                    final String staticUrlFb = link;
                    // Writes into the caller's bundle, so any keys the caller already put there
                    // are sent along with message and link.
                    facebookBundle.putString("message", staticTextFb);
                    facebookBundle.putString("link", staticUrlFb);

                    // A parse error or error reply throws into the catch, which sends 6273;
                    // reaching the next line counts as success.
                    Util.parseJson(facebook.request("me/feed", facebookBundle, "POST"));
                    Presenter.getInst().sendViewMessage(6272, this);
                    break;
                case 2:
                    final Twitter twitter = new TwitterFactory().getInstance();
                    // The access token and secret, as well as the consumer key and secret, all
                    // come from the Service filled at login.
                    final AccessToken accessToken = new AccessToken(service.getToken(), service.getTokenSecreet());
                    twitter.setOAuthConsumer(service.getConsumerKey(), service.getConsumerSecreet());
                    twitter.setOAuthAccessToken(accessToken);
                    // The title is cut to 30 characters before formatting, to leave room within
                    // the length limit below.
                    final String filmTitle = subString(contentInfo.title, 30);
                    String text = new StringBuilder().append(String.format(TITLE_PATTER, filmTitle, TITLE_LINK)).append(message == null ? "" : message).toString();

                    
                    // Keeps the status under 140 characters: text of 140 or more becomes its first
                    // 136 characters plus "...", 139 in total.
                    if (text.length()>=140){
                        text= text.substring(0,136) + "...";
                    }

                    final StatusUpdate status = new StatusUpdate(text);
                    if (twitter.updateStatus(status) != null)
                        Presenter.getInst().sendViewMessage(6272, this);
                    else
                        Presenter.getInst().sendViewMessage(6273, this);

                break;
                
                case 3:
                    List<ParamEntry> params = new ArrayList<ParamEntry>();
                    final String staticText = new StringBuilder().append(String.format(TITLE_PATTER, contentInfo.title, TITLE_LINK)).append(message == null ? "" : message).toString();
                    final String staticUrl = link;

                    // These three parameters are signed. The access token is not in the list;
                    // OKUtils folds it into the hash key instead.
                    params.add(new ParamEntry("application_key", BaseConstants.ODNOKLASSNIKI_PRIVATE_KEY));
                    params.add(new ParamEntry("comment", staticText));
                    params.add(new ParamEntry("linkUrl", staticUrl));


                    String sig = OKUtils.signRequest(params, service.getToken(), BaseConstants.ODNOKLASSNIKI_SECRET_KEY);
                    if (sig != null) {
                        StringBuilder tempStr = new StringBuilder();
                        tempStr.append("https://api.odnoklassniki.ru/api/share/addLink");
                        tempStr.append("?application_key=").append(BaseConstants.ODNOKLASSNIKI_PRIVATE_KEY);
                        tempStr.append("&access_token=").append(URLEncoder.encode(service.getToken()));
                        tempStr.append("&linkUrl=").append((staticUrl));
                        tempStr.append("&comment=").append(URLEncoder.encode(staticText));
                        tempStr.append("&sig=").append(URLEncoder.encode(sig));
                        // Only a body containing the share id counts as success; see
                        // requestServersOk.
                        int ret_code=requestServersOk(tempStr.toString());
                        
                        if (ret_code==HttpURLConnection.HTTP_OK)
                            Presenter.getInst().sendViewMessage(6272, this);
                        else
                            Presenter.getInst().sendViewMessage(6273, this);
                    } else {
                        Presenter.getInst().sendViewMessage(6273, this);
                    }

                break;
                case 4:

                    List<ParamEntry> mailParams = new ArrayList<ParamEntry>();

                    final String method = "stream.share";
                    final String url = link;
                    // A null description becomes empty, and it is cut to 400 characters both for
                    // signing and for the URL, so the signed and sent values agree.
                    final String description = contentInfo.description == null ? "" : contentInfo.description;
                    final String title = String.format(TITLE_PATTER, contentInfo.title, TITLE_LINK);
                    // Writes back to the field so the same non-null text is both signed and sent.
                    message = message == null ? "" : message;

                    mailParams.add(new ParamEntry("method", method));
                    mailParams.add(new ParamEntry("app_id", BaseConstants.MAIL_ID));
                    mailParams.add(new ParamEntry("session_key", service.getToken()));
                    mailParams.add(new ParamEntry("user_text", message));
                    mailParams.add(new ParamEntry("description", subString(description, 400)));
                    mailParams.add(new ParamEntry("title", title));
                    mailParams.add(new ParamEntry("url", url));
                    mailParams.add(new ParamEntry("secure", "0"));
                    mailParams.add(new ParamEntry("img_url", ""));

                    // The signature covers all nine parameters, with service.userId in front; the
                    // URL below sends the same values plus sig.
                    String mailSig = MailRuUtils.signRequest(mailParams, service.userId, BaseConstants.MAIL_PRIVATE_KEY);
                    if (mailSig != null) {

                        StringBuilder mailUrl = new StringBuilder();
                        mailUrl.append("https://www.appsmail.ru/platform/api");
                        mailUrl.append("?method=").append(method);
                        mailUrl.append("&app_id=").append(BaseConstants.MAIL_ID);
                        mailUrl.append("&session_key=").append(URLEncoder.encode(service.getToken()));
                        mailUrl.append("&user_text=").append(URLEncoder.encode(message));
                        mailUrl.append("&description=").append(URLEncoder.encode(subString(description, 400)));
                        mailUrl.append("&title=").append(URLEncoder.encode(title));
                        mailUrl.append("&url=").append(URLEncoder.encode(url));
                        mailUrl.append("&sig=").append(URLEncoder.encode(mailSig));
                        mailUrl.append("&secure=").append("0");
                        mailUrl.append("&img_url=").append("");
                        // Here success is the plain HTTP 200 status.
                        int ret_code=requestServers(mailUrl.toString());

                        if (ret_code==HttpURLConnection.HTTP_OK)
                            Presenter.getInst().sendViewMessage(6272, this);
                        else
                            Presenter.getInst().sendViewMessage(6273, this);
                    }else {
                        Presenter.getInst().sendViewMessage(6273, this);
                    }

                    break;
            }
        } catch (Exception e) {
            // Any exception from any branch, such as a null field or a failed network call, ends
            // here and sends 6273.
            Presenter.getInst().sendViewMessage(6273, this);
            L.e(e);
        }
    }

    public static class MailRuUtils {
        public static String signRequest(List<ParamEntry> params, String uid, String privateKey) {

            // Sorts the caller's list in place by name. The signature is the MD5 hex of uid, then
            // the name=value pairs joined without separators, then the private key. Example: b=2
            // and a=1 are hashed as uid + "a=1b=2" + key.
            Collections.sort(params);

            StringBuffer sig = new StringBuffer();
            for (ParamEntry aParams : params) {
                ParamEntry tempEntry = aParams;
                sig.append(tempEntry.name).append('=').append(tempEntry.value);
            }
            // Stays empty if UTF-8 is rejected, so the caller gets an empty signature, not null.
            String signature = "";
            MD5 md5 = new MD5();
            try {
                md5.Update(uid + new String(sig) + privateKey, "utf-8");
                signature = md5.asHex();
            } catch (UnsupportedEncodingException e) {
                L.e("md5 create err");
            }
            return signature;
        }
    }

    public static class OKUtils {
        public static String signRequest(List<ParamEntry> params, String access_token, String privateKey) {

            Collections.sort(params);

            StringBuffer sig = new StringBuffer();
            for (ParamEntry aParams : params) {
                ParamEntry tempEntry = aParams;
                sig.append(tempEntry.name).append('=').append(tempEntry.value);
            }

            L.e("params ",sig.toString());

            // Two-step signature: first the MD5 of the access token plus the secret key, then the
            // MD5 of the sorted pairs followed by that hash. The result is null only if getMD5
            // fails.
            String uid = getMD5(access_token + privateKey);

            return (uid != null ? getMD5(sig.toString() + uid) : null);
        }

        /**
         * Returns null when the encoding is rejected; signRequest passes that null on, and send
         * then reports failure.
         */
        public static String getMD5(String params2) {
            String signature = null;
            MD5 md5 = new MD5();
            try {
                md5.Update(params2, "utf-8");
                signature = md5.asHex();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
            return signature;
        }
    }

    /**
     * Orders by name only. Entries with equal names compare as 0 and keep their order, because
     * Collections.sort is stable.
     */
    public static class ParamEntry implements Comparable<ParamEntry> {
        /**
         * Starts as empty strings, so entries from the no-argument constructor can still be
         * compared and appended.
         */
        public String name = "";
        public String value = "";

        public ParamEntry() {

        }

        public ParamEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }

        @Override
        public int compareTo(ParamEntry arg0) {
            return name.compareTo(arg0.name);
        }
    }

    /**
     * Has an empty body; calling it has no effect.
     */
    public void showFragTwo(Bundle params, int SERVICE_NUM, boolean newChallenge, int captchaSid) {
    }
}
