/*
 * Shared C2DM values: the server endpoint and salt for sendRegistrationToken, preference keys for
 * the token state, and the Google C2DM intent actions for registering, unregistering, registration
 * results and incoming messages.
 */
package ru.valvonex.kids.c2dm;

public class Constants {

    static final String C2DM_SERVER_URL = "https://push.example/token_android.php";

    static final String TOKEN_SALT = "<token-salt>";
    @Deprecated
    public static final String KEY_IS_TOKEN_REGISTRED = "C2DM_TOKEN_IS_REGISTRED_NEW";
    /**
     * C2DMReceiver stores the token under this preference key, and getToken reads it back.
     */
    public static final String KEY_C2DM_TOKEN = "C2DM_TOKEN_NEW";


    static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    static final String NEW_PROMO_COMMAND = "new_promo";
}
