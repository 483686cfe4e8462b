/*
 * Holds the credentials of one social-network login, keyed by a type number that matches the
 * service codes in TokenRetriever (3 for Odnoklassniki and 4 for Mail in the retrievers shown).
 * The same type number indexes the app-wide consumer key and secret arrays.
 */
package ru.valvonex.framework.social;

import ru.valvonex.framework.utils.BaseConstants;

public class Service {
    private String token;
    private String token_secret;
    public String mid;
    public String login;
    public String pass;
    public String userId;
    public String secret;
    public String sid;
    public int type;

    public Service(int type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTokenSecret(String token_secret) {
        this.token_secret = token_secret;
    }

    public String getToken() {
        return this.token;
    }

    public String getTokenSecreet() {
        return this.token_secret;
    }

    /**
     * type must be a valid index into BaseConstants.CONSUMER_KEYS, and likewise CONSUMER_SECRET
     * below.
     */
    public String getConsumerKey() {
        return BaseConstants.CONSUMER_KEYS[this.type];
    }

    public String getConsumerSecreet() {
        return BaseConstants.CONSUMER_SECRET[this.type];
    }
}
