/*
 * Performs a VCAS bind off the main thread through the given IVcasBinder, using the user session
 * looked up for the device id. The boolean result is delivered to the listener on the main thread
 * in onPostExecute.
 */
package ru.valvonex.client.media.base;

import android.os.AsyncTask;

import java.util.Date;
import java.util.TimeZone;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.BaseUserUtils;
import ru.valvonex.framework.utils.L;

public class VcasRegisterer extends AsyncTask<Void, Void, Boolean> {
    private String mDeviceId = null;
    private IVcasRegisterCompleteListener mVcasListener = null;

    private final IVcasBinder binder;

    public VcasRegisterer(IVcasRegisterCompleteListener vcasListener, String deviceId, IVcasBinder binder) {
        mVcasListener = vcasListener;
        mDeviceId = deviceId;
        this.binder = binder;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // This build flag forces a failed result without calling the binder.
        if (BaseBuildConfiguration.emulateVcasBindingFailed) {
            return false;
        }
        boolean mResult;
        try {
            TimeZone tz = TimeZone.getDefault();
            Date now = new Date();
            int offsetHours = tz.getOffset(now.getTime()) / 1000;
            String userSession = BaseUserUtils.getSession(mDeviceId);
            // With no session the binder is not called and the result is false; any exception also
            // yields false.
            mResult = (userSession == null) ? false : binder.vcasBind(mDeviceId, 1, userSession);
            L.ee("VCAS registering result is: ", mResult);
        } catch (Exception e) {
            L.e(e);
            mResult = false;
        }
        return mResult;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener is optional; when it is null the result is dropped.
        if (mVcasListener != null)
            mVcasListener.onVcasRegisterComplete(result);
    }
}
