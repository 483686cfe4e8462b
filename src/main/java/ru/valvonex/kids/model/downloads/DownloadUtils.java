/*
 * Gates downloads behind an Fvod check. When FvodController reports Fvod active, startDownload and
 * startDownloadEpisodes pass the content straight to DownloadHelper. Otherwise they show the
 * no-subscription dialog from ViewUtils with a FvodPurchaseDialogListenerImpl subclass. That
 * listener sends the dialog's buy action into the activity's subscription purchase and its
 * description action into MainActivity.showFragment. It then forwards purchase results to its own
 * onSubscriptionPurchased and onPurchaseFailed hooks, which the start methods override so that a
 * successful purchase starts the download the user asked for.
 */
package ru.valvonex.kids.model.downloads;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.view.BillingSupportFragmentActivity;
import ru.valvonex.kids.billing.BasePurchaseListener;
import ru.valvonex.kids.billing.BillingHelper;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.MainActivity;

public class DownloadUtils {

    /**
     * Callbacks the no-subscription download dialog calls, one for each user action: buy, read the
     * description, or close.
     */
    public interface FvodPurchaseDialogListener {

        void onBuySubscription();

        void onShowDescription();

        void onCloseDialog();
    }

    /**
     * Default dialog handler that also receives purchase results. Its close, purchased and failed
     * hooks are empty here, so callers subclass it to react to a completed purchase.
     */
    public static class FvodPurchaseDialogListenerImpl
            implements FvodPurchaseDialogListener,
            BillingHelper.OnPurchaseListener {

        /**
         * Activity used both to start the purchase and to host the description fragment.
         */
        private BillingSupportFragmentActivity mBillingActivity;

        public FvodPurchaseDialogListenerImpl(BillingSupportFragmentActivity billingActivity) {
            mBillingActivity = billingActivity;
        }

        @Override
        public void onBuySubscription() {
            // Records the analytics event before the purchase flow starts, so it is logged even if
            // the purchase never completes.
            GAHelperKids.trackSubscriptionEvent(GAHelperKids.Event.trytodownload);
            // The anonymous BasePurchaseListener runs the base handling through super first and
            // only then relays the result to this object's hooks. Subclass overrides therefore see
            // the outcome after the base behavior has run.
            mBillingActivity.buySubscription(new BasePurchaseListener(mBillingActivity) {
                @Override
                public void onSubscriptionPurchased() {
                    super.onSubscriptionPurchased();
                    FvodPurchaseDialogListenerImpl.this.onSubscriptionPurchased();
                }

                @Override
                public void onPurchaseFailed(String errorCode) {
                    super.onPurchaseFailed(errorCode);
                    FvodPurchaseDialogListenerImpl.this.onPurchaseFailed(errorCode);
                }
            });
        }

        @Override
        public void onShowDescription() {
            MainActivity.showFragment(mBillingActivity, 14,
                    null);
        }

        /**
         * Closing the dialog triggers no action unless a subclass overrides this.
         */
        @Override
        public void onCloseDialog() {
        }

        @Override
        public void onSubscriptionPurchased() {
        }

        @Override
        public void onPurchaseFailed(String errorCode) {
        }
    }

    /**
     * Downloads one piece of content at once when Fvod is active. Otherwise it shows the purchase
     * dialog and replays the same download only after a purchase succeeds. A failed purchase or a
     * closed dialog downloads nothing, because those hooks stay empty.
     */
    public static void startDownload(final BillingSupportFragmentActivity billingActivity,
                                     final ShortContentInfo contentInfo) {
        if (FvodController.getInstance().isFvodActive()) {
            DownloadHelper.getInstance()
                    .download(billingActivity, contentInfo);
        } else {
            // The override captures the final billingActivity and contentInfo so that the same
            // download can run later, from the purchase callback.
            final FvodPurchaseDialogListener dialogListener
                    = new DownloadUtils.FvodPurchaseDialogListenerImpl(billingActivity) {
                @Override
                public void onSubscriptionPurchased() {
                    DownloadHelper.getInstance().download(billingActivity, contentInfo);
                }
            };
            ViewUtils.showNoSubscriptionDownloadDialog(billingActivity, dialogListener);
        }
    }

    /**
     * Episode variant of startDownload. The varargs videos are captured and passed unchanged to
     * downloadEpisodes, either at once or after a successful purchase.
     */
    public static void startDownloadEpisodes(final BillingSupportFragmentActivity billingActivity,
                                             final ShortContentInfo contentInfo, final Video... video) {
        if (FvodController.getInstance().isFvodActive()) {
            DownloadHelper.getInstance()
                    .downloadEpisodes(billingActivity, contentInfo, video);
        } else {
            final FvodPurchaseDialogListener dialogListener
                    = new DownloadUtils.FvodPurchaseDialogListenerImpl(billingActivity) {
                @Override
                public void onSubscriptionPurchased() {
                    DownloadHelper.getInstance()
                            .downloadEpisodes(billingActivity, contentInfo, video);
                }
            };
            ViewUtils.showNoSubscriptionDownloadDialog(billingActivity, dialogListener);
        }
    }
}
