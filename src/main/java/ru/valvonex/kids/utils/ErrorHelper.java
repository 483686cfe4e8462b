package ru.valvonex.kids.utils;

import org.json.JSONObject;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.database.Database;

public class ErrorHelper {

    /** The server's error code for a session that is unknown or has expired. */
    public static final int SESSION_FAILED = 401;

    /**
     * An answer {"error": ..., "code": 401} means the session is no longer valid: the current user
     * is reset (view message 6005), so the next requests go without it. Other answers are left
     * alone.
     */
    public static void checkSessionFailed(JSONObject json) {
        if (json != null && json.has(Requester.ERROR_KEY) && json.optInt(Requester.CODE_KEY) == SESSION_FAILED) {
            UserController.getInstance().resetCurrentUser(Database.getInstance());
        }
    }
}
