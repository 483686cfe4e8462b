/*
 * Static helpers that turn content arrays into list rows and open the screens and dialogs the kids
 * app shows around them. The grid builders split ShortContentInfo, Selection or Video arrays into
 * rows of itemsInLine cells, and the line builder makes one row per Video. Either way the rows are
 * appended to a caller-owned List<IListItem>, and the stub builders append placeholder rows
 * instead. The remaining methods fill a Bundle to open the serial screen, focus a view and raise
 * the keyboard, or configure and show subscription and download dialogs. No state is kept between
 * calls, so each method works only on its arguments.
 */
package ru.valvonex.kids.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Selection;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.view.Builder;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.downloads.DownloadUtils;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.model.value.SubscriptionPromo;
import ru.valvonex.kids.view.DialogNoSubscription;
import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.dialog.DialogPlayerSubscription;
import ru.valvonex.kids.view.widget.ListItemSelections;
import ru.valvonex.kids.view.widget.ListItemSubscriptionPromo;
import ru.valvonex.kids.view.widget.ListItemVideo;
import ru.valvonex.kids.view.widget.ListItemVideoLine;
import ru.valvonex.kids.view.widget.ListItemVideos;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.StubListItemSelections;
import ru.valvonex.kids.view.widget.StubListItemVideoLine;

public class ViewUtils {
    /**
     * Column counts that callers can pass as itemsInLine to the grid builders below.
     */
    public final static int ITEMS_IN_LINE_2 = 2;
    public final static int ITEMS_IN_LINE_3 = 3;
    public final static int ITEMS_IN_LINE_4 = 4;
    public final static int ITEMS_IN_LINE_5 = 5;

    public static final int COLOR_NONE = -1;

    /**
     * Builds grid rows with no click or double-click listener attached.
     */
    public static void makeGridPosters(final List<IListItem> items, final ShortContentInfo[] contentInfos, MainFragment baseFragment, int itemsInLine) {
        makeGridPosters(items, contentInfos, baseFragment, itemsInLine, null, null);
    }

    /**
     * Builds grid rows with a click listener but no double-click listener.
     */
    public static void makeGridPosters(final List<IListItem> items, final ShortContentInfo[] contentInfos, MainFragment baseFragment, int itemsInLine, OnItemClickListener<ShortContentInfo> clickListener) {
        makeGridPosters(items, contentInfos, baseFragment, itemsInLine, clickListener, null);
    }

    /**
     * Appends lineCount placeholder rows, each laid out for itemsInLine cells; a lineCount of zero
     * or less appends nothing.
     */
    public static void makeStubGridPosters(final List<IListItem> items, int lineCount, MainFragment baseFragment, int itemsInLine) {
        for (int i = 0; i < lineCount; i++) {
            ListItemVideoLine listItemVideo = new StubListItemVideoLine(baseFragment, itemsInLine);
            items.add(listItemVideo);
        }
    }

    /**
     * Walks the array in steps of itemsInLine, giving each row a copy of its slice. For example, 7
     * items with 3 per line give rows of 3, 3 and 1. The last row's array is shorter rather than
     * padded with nulls. An empty array appends no rows.
     */
    public static void makeGridPosters(final List<IListItem> items, final ShortContentInfo[] contentInfos, MainFragment baseFragment, int itemsInLine, OnItemClickListener<ShortContentInfo> clickListener, OnDoubleClickListener<ShortContentInfo> doubleClickListener) {
        for (int i = 0; i < contentInfos.length; i += itemsInLine) {
            // Math.min keeps the last slice inside the array: with 7 items and i = 6, the length
            // is min(3, 1) = 1.
            final ShortContentInfo[] lineVideos = new ShortContentInfo[Math.min(itemsInLine, contentInfos.length - i)];
            for (int k = 0; k < lineVideos.length && i + k < contentInfos.length; k++) {
                lineVideos[k] = contentInfos[i + k];
            }
            // An empty slice only occurs when itemsInLine is 0. Because i would then never
            // advance, the loop stops here and no rows are added.
            if (lineVideos.length == 0) break;
            // The row always receives the full column count, even when the last slice holds fewer
            // items.
            ListItemVideoLine listItemVideo = new ListItemVideoLine(baseFragment, itemsInLine);
            listItemVideo.setVideos(lineVideos);
            listItemVideo.setOnInfoClickListener(clickListener);
            listItemVideo.setOnDoubleClickListener(doubleClickListener);
            items.add(listItemVideo);
        }
    }

    /**
     * Computes the number of lines as a ceiling division with a floor of one. For 7 selections at
     * 3 per line that is 7 / 3 = 2 plus 1 for the remainder, so 3 lines; 6 at 3 gives exactly 2.
     * An empty array still yields one line with a zero-length slice, so one empty row is appended.
     */
    public static void makeGridSelectionsPoster(final List<IListItem> items, final Selection[] videos, MainFragment baseFragment, int itemsInLine) {
        int numberOfLine = videos.length <= itemsInLine ? 1 : videos.length / itemsInLine + (videos.length % itemsInLine > 0 ? 1 : 0);
        for (int i = 0; i < numberOfLine; i++) {
            // Only the last line may be shorter. Its length is whatever remains after the full
            // lines: 7 - 2 * 3 = 1.
            final boolean isLastLine = i == numberOfLine - 1;
            final Selection[] lineVideos =
                    new Selection[isLastLine ? videos.length - i * itemsInLine : itemsInLine];
            for (int k = 0; k < lineVideos.length; k++) {
                final int position = i * itemsInLine + k;
                lineVideos[k] = position < videos.length ? videos[position] : null;
            }
            ListItemSelections listItemVideo = new ListItemSelections(baseFragment, itemsInLine);
            listItemVideo.setSelections(lineVideos);
            items.add(listItemVideo);
        }
    }

    /**
     * Appends lineCount placeholder selection rows sized for itemsInLine cells.
     */
    public static void makeStubGridSelectionsPosters(final List<IListItem> items, int lineCount, MainFragment baseFragment, int itemsInLine) {
        for (int i = 0; i < lineCount; i++) {
            ListItemSelections listItemVideo = new StubListItemSelections(baseFragment, itemsInLine);
            items.add(listItemVideo);
        }
    }

    /**
     * Builds video grid rows that use the default open-in-player click behaviour and have no
     * double-click listener.
     */
    public static void makeGridVideoPoster(final List<IListItem> items, final Video[] videos, MainFragment baseFragment, int itemsInLine) {
        makeGridVideoPoster(items, videos, baseFragment, itemsInLine, null, null);
    }

    public static void makeGridVideoPoster(final List<IListItem> items, final Video[] videos, final MainFragment baseFragment, int itemsInLine, OnItemClickListener<Video> clickListener, OnDoubleClickListener<Video> doubleClickListener) {
        // Uses the same line arithmetic as the selection grid, so an empty array also produces one
        // empty row.
        int numberOfLine = videos.length <= itemsInLine ? 1 : videos.length / itemsInLine + (videos.length % itemsInLine > 0 ? 1 : 0);
        for (int i = 0; i < numberOfLine; i++) {
            final boolean isLastLine = i == numberOfLine - 1;
            final Video[] lineVideos =
                    new Video[isLastLine ? videos.length - i * itemsInLine : itemsInLine];
            for (int k = 0; k < lineVideos.length; k++) {
                final int position = i * itemsInLine + k;
                lineVideos[k] = position < videos.length ? videos[position] : null;
            }
            // The click listener is handed to the constructor here and also set explicitly below.
            ListItemVideos listItemVideos = new ListItemVideos(baseFragment, itemsInLine, clickListener);
            listItemVideos.setVideos(lineVideos);
            // With no click listener supplied, a tap starts the player for the tapped video. The
            // episode is that video's index within the whole videos array, not within this row's
            // slice.
            if (clickListener == null) {
                listItemVideos.setOnItemClickListener(new OnItemClickListener<Video>() {
                    @Override
                    public void onItemClick(final View view, final Video video) {
                        final int compilationId = video.compilation, season = video.season,
                                episode = ContentUtils.getVideoIndex(videos, video);
                        // The activity is read from the fragment at click time, not when the rows
                        // are built.
                        VideoPlayerActivity.start(baseFragment.getActivity(), compilationId, season, episode);
                    }
                });
            } else {
                listItemVideos.setOnItemClickListener(clickListener);
            }

            // The double-click listener is set as given, including null.
            listItemVideos.setOnDoubleClickListener(doubleClickListener);
            items.add(listItemVideos);
        }
    }

    /**
     * Builds one row per video with the default player click behaviour and no double-click
     * listener.
     */
    public static void makeLineVideoPoster(final List<IListItem> items, final Video[] videos, final MainFragment baseFragment) {
        makeLineVideoPoster(items, videos, baseFragment, null, null);
    }

    /**
     * Builds one row per video with the given click listener and no double-click listener.
     */
    public static void makeLineVideoPoster(final List<IListItem> items, final Video[] videos, final MainFragment baseFragment, OnItemClickListener<Video> clickListener) {
        makeLineVideoPoster(items, videos, baseFragment, clickListener, null);
    }

    /**
     * Adds one ListItemVideo per array element, in array order; an empty array adds nothing.
     */
    public static void makeLineVideoPoster(final List<IListItem> items, final Video[] videos, final MainFragment baseFragment, OnItemClickListener<Video> clickListener, OnDoubleClickListener<Video> doubleClickListener) {
        for (Video video : videos) {
            ListItemVideo listItemVideo = new ListItemVideo(baseFragment, video);
            if (clickListener == null) {
                listItemVideo.setOnClickListener(new OnItemClickListener<Video>() {
                    @Override
                    public void onItemClick(final View view, final Video video) {
                        final int compilationId = video.compilation, season = video.season,
                                episode = ContentUtils.getVideoIndex(videos, video);
                        VideoPlayerActivity.start(baseFragment.getActivity(), compilationId, season, episode);
                    }
                });
            } else {
                listItemVideo.setOnClickListener(clickListener);
            }
            listItemVideo.setOnDoubleClickListener(doubleClickListener);
            items.add(listItemVideo);
        }
    }

    /**
     * Opens the serial screen without recommendations; the empty array keeps the recommendation
     * extras out of the Bundle.
     */
    public static final void openSerialFragment(final MainFragment baseFragment, final ShortContentInfo shortContentInfo) {
        openSerialFragment(baseFragment, shortContentInfo, new ShortContentInfo[0]);
    }

    /**
     * Passes the content info under "key_serial_content_info" and asks the fragment to show
     * FRAGMENT_SERIAL. The screen reads these string keys, so they must match what it expects.
     */
    public static final void openSerialFragment(final MainFragment baseFragment, final ShortContentInfo shortContentInfo, ShortContentInfo[] recommendedSerial) {
        final Bundle args = new Bundle();
        args.putParcelable("key_serial_content_info", shortContentInfo);
        // The favourites flag and the recommendation array are added together, and only when at
        // least one recommendation exists.
        if (!ArrayUtils.isEmpty(recommendedSerial)) {
            args.putBoolean("key_serial_only_favorites", true);
            args.putParcelableArray("key_recommendation_array", recommendedSerial);
        }
        baseFragment.showFragmentTwo(args, MainActivity.FRAGMENT_SERIAL);
    }

    /**
     * Overload for callers holding the activity. It passes only the content info and goes through
     * showFragTwo instead of the fragment's showFragmentTwo.
     */
    public static final void openSerialFragment(final MainActivity baseFragment, final ShortContentInfo shortContentInfo) {
        final Bundle args = new Bundle();
        args.putParcelable("key_serial_content_info", shortContentInfo);
        baseFragment.showFragTwo(args, MainActivity.FRAGMENT_SERIAL);
    }

    public static void setFocusOnViewAndOpenKeyboard(final Activity activity, View view) {
        // The listener is attached before requestFocus, so the focus gained by that request
        // already triggers the keyboard. The listener stays on the view, so every later focus gain
        // calls toggleSoftInput again.
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        view.setFocusable(true);
        // Without focusability in touch mode, requestFocus does not give the view focus on a touch
        // device, and the keyboard would not appear.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
    }

    /**
     * Appends a single promo row whose buy action is the given listener.
     */
    public static void makePromoLine(final List<IListItem> items, final SubscriptionPromo promo, final View.OnClickListener subscriptionBuyClickListener) {
        ListItemSubscriptionPromo listItem = new ListItemSubscriptionPromo(promo, subscriptionBuyClickListener);
        items.add(listItem);
    }

    /**
     * Shows the no-subscription dialog with no close listener.
     */
    public static void showNoSubscriptionDialog(Activity activity, View.OnClickListener buySubscriptionClickListener, View.OnClickListener detailClickListener) {
        showNoSubscriptionDialog(activity, buySubscriptionClickListener, null, detailClickListener);
    }

    /**
     * Fills the dialog from fixed string resources and wires each of its three actions to the
     * listener given for it. Any listener may be null; what the dialog then does is up to
     * DialogNoSubscription.
     */
    public static void showNoSubscriptionDialog(Activity activity, View.OnClickListener buySubscriptionClickListener,
                                                View.OnClickListener closeClickListener, View.OnClickListener detailClickListener) {
        final DialogNoSubscription dialog = new DialogNoSubscription(activity);
        dialog.setTitle(R.string.dialog_no_subscription_title);
        dialog.setMessage(R.string.dialog_no_subscription_text);
        dialog.setButtonOkText(R.string.dialog_no_subscription_button);
        dialog.setOnButtonOkClickListener(buySubscriptionClickListener);
        dialog.setOnCloseClickListener(closeClickListener);
        dialog.setAboutClickListener(detailClickListener);
        dialog.show();
    }

    /**
     * Adapts the dialog's three buttons to the callbacks of FvodPurchaseDialogListener: buy, close
     * and show description. The listener is only dereferenced when a button is clicked, so a null
     * listener fails at that point rather than here.
     */
    public static void showNoSubscriptionDownloadDialog(Activity activity, final DownloadUtils.FvodPurchaseDialogListener dialogListener) {
        final DialogNoSubscription dialog = new DialogNoSubscription(activity);
        dialog.setTitle(R.string.dialog_download_no_subscription_title);
        dialog.setMessage(R.string.dialog_download_no_subscription_text);
        dialog.setButtonOkText(R.string.dialog_no_subscription_button);
        dialog.setOnButtonOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onBuySubscription();
            }
        });
        dialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onCloseDialog();
            }
        });
        dialog.setAboutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogListener.onShowDescription();
            }
        });
        dialog.show();
    }

    public static void showNoSubscriptionPlayerDialog(Activity activity, View.OnClickListener buySubscriptionClickListener,
                                                      View.OnClickListener closeClickListener) {
        final DialogPlayerSubscription dialog = new DialogPlayerSubscription(activity);
        dialog.setTitle(R.string.dialog_subscription_buy_player_title);
        // The price comes from the FvodController singleton and is cast to int. Any fractional
        // part is dropped before the price is formatted into the message string.
        final int price = (int) FvodController.getInstance().getProductPrice();
        dialog.setMessage(activity.getString(R.string.dialog_text_buy_subscription_player, price));
        dialog.setButtonOkText(R.string.dialog_no_subscription_button);
        dialog.setOnButtonOkClickListener(buySubscriptionClickListener);
        dialog.setOnCloseClickListener(closeClickListener);
        dialog.show();
    }

    /**
     * The confirm button runs the caller's listener. Cancel only dismisses the dialog, so the
     * caller gets no callback when the user declines.
     */
    public static void showDownloadVia3g(Activity activity, DialogInterface.OnClickListener onDownloadClickedListener) {
        final String message = activity.getString(R.string.dialog_download_via_3g);
        Builder builder = new Builder(activity, false);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_download_btn, onDownloadClickedListener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
