/*
 * Runs the IP check off the main thread and reports one of three outcomes to the listener on the
 * main thread. When BuildConfiguration.needCountryCheck is false, the check is skipped and the
 * result is valid. Otherwise Requester.isValidIp decides. mErrorType is set in the background and
 * read in onPostExecute, which lets the listener tell an invalid IP apart from a failed request.
 */
package ru.valvonex.kids.model.downloads;

import android.os.AsyncTask;

import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.utils.BuildConfiguration;

public class IpValidationAsync extends AsyncTask<Void, Void, Boolean> {

    public interface IpValidationListener {
        void onValidId();
        void onInvalidIp();
        void onError();
    }

    public enum ERROR_TYPE {
        DEFAULT_ERROR,
        NOT_VALID_ID
    }

    private final IpValidationListener mValidationListener;
    /**
     * Stays DEFAULT_ERROR unless the request returns false. An exception leaves it unchanged, so
     * that case ends in onError.
     */
    private ERROR_TYPE mErrorType = ERROR_TYPE.DEFAULT_ERROR;

    public IpValidationAsync(IpValidationListener validationListener) {
        mValidationListener = validationListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isValid;
        if (!BuildConfiguration.needCountryCheck) {
            isValid = true;
        } else {
            try {
                isValid = Requester.isValidIp();
                if (!isValid) {
                    mErrorType = ERROR_TYPE.NOT_VALID_ID;
                }
            } catch (Exception exc) {
                L.e(exc);
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    protected void onPostExecute(Boolean isValidIp) {
        // doInBackground always returns a non-null boolean. When it is false, mErrorType picks the
        // callback.
        if (isValidIp) {
            mValidationListener.onValidId();
        } else {
            switch (mErrorType) {
                case DEFAULT_ERROR:
                    mValidationListener.onError();
                    break;
                case NOT_VALID_ID:
                    mValidationListener.onInvalidIp();
                    break;
            }
        }
    }
}
