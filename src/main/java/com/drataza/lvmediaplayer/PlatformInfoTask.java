/*
 * Keeps the context, id and version; execute hands them to a new ActivationReportTask and starts
 * it at once. The application context is passed, so the task does not keep the caller's own
 * context alive.
 */
package com.drataza.lvmediaplayer;

import android.content.Context;

/**
 * Reports the platform's use of the player SDK: starts the activation report of this device's
 * unique id, labelled with the SDK version. The report itself goes out once per install.
 */
final class PlatformInfoTask
{
    private final Context context;
    private final String uniqueId;
    private final String sdkVersion;

    PlatformInfoTask(Context context, String uniqueId, String sdkVersion)
    {
        this.context = context;
        this.uniqueId = uniqueId;
        this.sdkVersion = sdkVersion;
    }

    void execute()
    {
        new ActivationReportTask(context.getApplicationContext(), uniqueId, sdkVersion).execute();
    }
}
