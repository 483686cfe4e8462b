/*
 * Passes the activity and the link on to AdClickTask in that order; Mode offers only CLICK.
 */
package ru.valvonex.kids.utils;

import android.app.Activity;

import ru.valvonex.framework.model.AdClickTask;

/**
 * Follows an ad link off the main thread and opens where it leads, as an ad click does.
 */
public class AuditSendTask extends AdClickTask {

    public enum Mode {
        CLICK
    }

    public AuditSendTask(String link, Activity activity, Mode mode) {
        super(activity, link);
    }
}
