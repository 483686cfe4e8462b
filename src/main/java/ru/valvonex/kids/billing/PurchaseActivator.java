/*
 * Keeps a just-bought purchase pending until the backend reports the subscription active, showing
 * a progress dialog while a background task retries the submission. enableActivator stores the
 * purchase as JSON in preferences, shows the dialog and starts ActivatorTask. The task reports
 * through a wrapping listener that calls disableActivator, clears the stored purchase and then
 * notifies the caller's listener. Because the stored JSON outlives the process,
 * hasUnhandledPurchase can still report a purchase whose submission never finished. One shared
 * instance holds the enabled flag, dialog and task, so enableActivator does nothing while an
 * earlier run is still enabled.
 */
package ru.valvonex.kids.billing;

import android.app.Activity;
import android.content.DialogInterface;

import com.hippoapp.asyncmvp.core.PreferencesManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.child.R;
import ru.valvonex.client.billingUtils.Purchase;
import ru.valvonex.client.view.widget.images.loader.AsyncTask;
import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.ProgressDialog;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.view.MainActivity;

public class PurchaseActivator {
    /**
     * Preferences key for the JSON of the purchase being submitted; a null value means there is
     * none.
     */
    private static final String PREFS_UNHANDLED_PURCHASE = "pref_unhandled_purchase";
    private static PurchaseActivator sInstance;
    /**
     * Set by enableActivator and reset by disableActivator; a second enableActivator call while it
     * is true starts no new dialog or task.
     */
    private boolean mEnabled;
    private ActivatorTask mPendingTask;
    private ProgressDialog mPendingDialog;

    private PurchaseActivator() {
    }

    /**
     * Synchronized so that two threads calling it for the first time get the same instance.
     */
    public static synchronized PurchaseActivator getInstance() {
        if (sInstance == null) {
            sInstance = new PurchaseActivator();
        }
        return sInstance;
    }

    public static boolean hasUnhandledPurchase() {
        return getUnhandledPurchase() != null;
    }

    /**
     * Returns null both when nothing is stored and when the stored text does not parse as JSON, so
     * a corrupt entry reads the same as no purchase.
     */
    public static Purchase getUnhandledPurchase() {
        final String jsonPurchase = PreferencesManager.getInst().get(PREFS_UNHANDLED_PURCHASE, null);
        Purchase purchase = null;
        if (jsonPurchase != null) {
            try {
                purchase = new Purchase(new JSONObject(jsonPurchase));
            } catch (JSONException ignore) {}
        }
        return purchase;
    }

    /**
     * Null clears the key; if toJson throws, the error is logged and null is stored, which also
     * clears it.
     */
    public static void setUnhandledPurchase(Purchase purchase) {
        String jsonPurchase = null;
        if (purchase != null) {
            try {
                jsonPurchase = purchase.toJson().toString();
            } catch (JSONException e) {
                L.e(e);
            }
        }
        PreferencesManager.getInst().put(PREFS_UNHANDLED_PURCHASE, jsonPurchase);
    }

    public void enableActivator(final Activity activity, final Purchase purchase, final BillingHelper.OnPurchaseListener onPurchaseListener) {
        if (!mEnabled) {
            mEnabled = true;
            mPendingDialog = new ProgressDialog(activity);
            mPendingDialog.setMessage(activity.getString(R.string.dialog_purchase_submitting_message));
            mPendingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog ends the whole process; the purchase is still stored,
                    // so hasUnhandledPurchase reports it after a restart.
                    System.exit(0);
                }
            });
            final String writeReportText = activity.getString(R.string.dialog_write_report);
            mPendingDialog.setButton(DialogInterface.BUTTON_POSITIVE, writeReportText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stops the dialog and task before opening the report screen, but leaves the
                    // stored purchase in place.
                    disableActivator();
                    MainActivity.showReportFragment(activity, null);
                }
            });
            // Pressing this button sets the flag, so the task's next attempt stops throwing and
            // submits for real.
            if (!BaseBuildConfiguration.submitPurchase) {
                mPendingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Debug:do submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseBuildConfiguration.submitPurchase = true;
                    }
                });
            }
            mPendingDialog.show();
            // Stored before the task starts, so an exit in the middle of the submission leaves it
            // recoverable.
            setUnhandledPurchase(purchase);
            mPendingTask = new ActivatorTask(purchase, new BillingHelper.OnPurchaseListener() {
                @Override
                public void onSubscriptionPurchased() {
                    // Disabling first resets mEnabled, so the caller's listener may call
                    // enableActivator again.
                    disableActivator();
                    setUnhandledPurchase(null);
                    onPurchaseListener.onSubscriptionPurchased();
                }

                @Override
                public void onPurchaseFailed(String message) {
                    disableActivator();
                    setUnhandledPurchase(null);
                    onPurchaseListener.onPurchaseFailed(message);
                }
            });
            mPendingTask.execute();
        }
    }

    /**
     * Works when nothing is running, since both null checks are skipped. cancel(false) only marks
     * the task, so a pending sleep finishes before the loop sees the cancellation.
     */
    public void disableActivator() {
        if (mPendingDialog != null) {
            mPendingDialog.dismiss();
        }
        if (mPendingTask != null) {
            if (!mPendingTask.isCancelled()) {
                mPendingTask.cancel(false);
            }
            mPendingTask = null;
        }
        mEnabled = false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    private static class ActivatorTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Pause between attempts, in milliseconds (ten seconds).
         */
        private static final int DELAY = 10000;
        private Purchase purchase;
        private BillingHelper.OnPurchaseListener purchaseListener;

        public ActivatorTask(Purchase purchase, BillingHelper.OnPurchaseListener purchaseListener) {
            this.purchase = purchase;
            this.purchaseListener = purchaseListener;
        }

        /**
         * Each pass posts the purchase JSON and signature, then fetches the options: an active
         * subscription returns true, and a purchase that Google did not report as subscribed
         * returns false at once. IO and JSON errors are logged and retried. Example: three network
         * failures, then success, takes about thirty seconds.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            final String json = purchase.getOriginalJson();
            final String sign = purchase.getSignature();
            while (!isCancelled()) {
                try {
                    // While submission is off, every attempt fails here, so the task keeps
                    // retrying every DELAY until it is cancelled or the debug button is pressed.
                    if (!BaseBuildConfiguration.submitPurchase) {
                        throw new IOException("Debug IOException");
                    }
                    boolean subscribedByGoogle = BillingRequester.purchaseStateChanged(json, sign);
                    final FvodOptions options = BillingRequester.requestFvodOptions();
                    if (FvodController.isActive(options)) {
                        return true;
                    }
                    // purchase accepted but subscription not active yet: retry after a delay
                    if (!subscribedByGoogle) {
                        return false;
                    }
                } catch (IOException e) {
                    L.billing(e);
                } catch (JSONException e) {
                    L.billing(e);
                }
                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException ignored) {
                }
            }
            // Reached only once the task has been cancelled.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A false result from a cancelled task gives no callback; otherwise false becomes
            // onPurchaseFailed.
            if (result) {
                purchaseListener.onSubscriptionPurchased();
            } else if (!isCancelled()) {
                purchaseListener.onPurchaseFailed("Mapi purchase error");
            }
        }
    }
}
