/*
 * Credential holder for signing in by login and password or by a social network token or id,
 * created only through static factories. Each factory sets type and fills just the fields that
 * sign-in method uses; getters return null for the rest. toMerge can be changed later with
 * setMerge, and subscribe is a public field.
 */
package ru.valvonex.framework.utils;

public class LoginPasswordContainer {

    /**
     * Values returned by getType. createForRegister never sets type, so it stays 0, the same as
     * TYPE_LOGIN_PASSWORD.
     */
    public final static int TYPE_LOGIN_PASSWORD = 0;
    public final static int TYPE_FACEBOOK = 1;
    public final static int TYPE_VKONTAKTE = 2;
    public final static int TYPE_TWITTER = 3;

    private String login = null;
    private String password = null;
    private String accessToken = null;
    /**
     * sid is filled by createVkontakte and createTwitter, and mid only by createVkontakte.
     */
    private String sid;
    private String mid;

    private int type;
    private boolean toMerge;

    /**
     * Set only by createForRegister; other factories leave it false.
     */
    public boolean subscribe = false;

    public static LoginPasswordContainer createLoginPassword(String login, String pasword, boolean toMerge) {
        LoginPasswordContainer loginPasswordContainer = new LoginPasswordContainer();
        loginPasswordContainer.login = login;
        loginPasswordContainer.password = pasword;
        loginPasswordContainer.type = TYPE_LOGIN_PASSWORD;
        loginPasswordContainer.toMerge = toMerge;

        return loginPasswordContainer;
    }

    /**
     * Each overload without a toMerge argument delegates with toMerge set to false.
     */
    public static LoginPasswordContainer createLoginPassword(String login, String pasword) {
        return createLoginPassword(login, pasword, false);
    }

    public static LoginPasswordContainer createFacebook(String accessToken, boolean toMerge) {
        LoginPasswordContainer loginPasswordContainer = new LoginPasswordContainer();
        loginPasswordContainer.accessToken = accessToken;
        loginPasswordContainer.type = TYPE_FACEBOOK;
        loginPasswordContainer.toMerge = toMerge;

        return loginPasswordContainer;
    }

    public static LoginPasswordContainer createFacebook(String accessToken) {
        return createFacebook(accessToken, false);
    }

    /**
     * Takes mid first, then sid.
     */
    public static LoginPasswordContainer createVkontakte(String mid, String sid, boolean toMerge) {
        LoginPasswordContainer loginPasswordContainer = new LoginPasswordContainer();
        loginPasswordContainer.sid = sid;
        loginPasswordContainer.mid = mid;
        loginPasswordContainer.type = TYPE_VKONTAKTE;
        loginPasswordContainer.toMerge = toMerge;

        return loginPasswordContainer;
    }

    public static LoginPasswordContainer createVkontakte(String mid, String sid) {
        return createVkontakte(mid, sid, false);
    }

    /**
     * Twitter's single value is stored in sid, so getSid serves both TYPE_VKONTAKTE and
     * TYPE_TWITTER.
     */
    public static LoginPasswordContainer createTwitter(String sid, boolean toMerge) {
        LoginPasswordContainer loginPasswordContainer = new LoginPasswordContainer();
        loginPasswordContainer.sid = sid;
        loginPasswordContainer.type = TYPE_TWITTER;
        loginPasswordContainer.toMerge = toMerge;

        return loginPasswordContainer;
    }

    public static LoginPasswordContainer createTwitter(String sid) {
        return createTwitter(sid, false);
    }

    /**
     * Leaves toMerge false and fills only login, password and the subscribe flag.
     */
    public static LoginPasswordContainer createForRegister(String login, String pasword, boolean subscribeToNews){
        LoginPasswordContainer loginPasswordContainer = new LoginPasswordContainer();
        loginPasswordContainer.login = login;
        loginPasswordContainer.password = pasword;
        loginPasswordContainer.subscribe = subscribeToNews;

        return loginPasswordContainer;
    }

    public String getSid() {
        return sid;
    }

    public String getMid() {
        return mid;
    }

    public int getType() {
        return type;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return accessToken;
    }

    /**
     * The only field that can change after a factory returns, apart from the public subscribe.
     */
    public void setMerge(boolean merge) {
        this.toMerge = merge;
    }

    public boolean isToMerge() {
        return toMerge;
    }
}
