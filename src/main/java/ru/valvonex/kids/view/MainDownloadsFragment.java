/*
 * Shows the downloaded content as a grid and lets the user pick items to remove in an edit mode.
 * onStart loads the stored download records through a new provider and hands them to the adapter.
 * It then decides whether a full-size overlay over the grid should explain the subscription state,
 * and presenter messages repeat the reload or the overlay check. The fragment listens to its own
 * adapter for item clicks and selection changes. Items removed in edit mode are only collected in
 * mInfoToDelete until the done button passes them to the download helper. Phones and tablets
 * differ in where the overlay is attached and which bar holds the action buttons.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.adapter.DownloadsAdapter;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.downloads.DownloadContentInfo;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.model.fvod.FvodController;
import ru.valvonex.kids.view.listfragment.ShadowScrollListener;
import ru.valvonex.kids.view.widget.DownloadsGridView;
import ru.valvonex.kids.view.widget.OnItemClickListener;

public class MainDownloadsFragment extends MainFragment implements Handler.Callback,
        OnItemClickListener<ShortContentInfo>, View.OnClickListener,
        DownloadsAdapter.OnSelectionChangedListener, View.OnKeyListener {

    private DownloadsGridView mGridView;

    private DownloadsAdapter mAdapter;

    /**
     * Items the user removed from the grid during the current edit session. Every setIsEditMode
     * call clears this list, so the items reach the download helper only if done is pressed first.
     */
    private List<ShortContentInfo> mInfoToDelete = new ArrayList<ShortContentInfo>();

    /**
     * The last list built from the stored downloads. The back key restores the adapter from it,
     * which brings back items that were taken off the grid but not yet deleted.
     */
    private List<ShortContentInfo> mInfoList = new ArrayList<ShortContentInfo>();

    /**
     * True while the selection and removal controls replace the normal bar; the back key acts only
     * while this is set.
     */
    private boolean mIsEditMode = false;

    private DownloadsInfoProvider mProvider;

    /**
     * The overlay currently attached to mOverlayContainer, or null before the first one is built.
     * It is kept so the next check can remove it before adding another.
     */
    private DownloadsStateOverlay overlay = null;

    /**
     * Tablets attach the overlay to the root layout and phones to a scroll view, as chosen in
     * onCreateView.
     */
    private ViewGroup mOverlayContainer;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_MAIN_DOWNLOADS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GAHelperKids.trackScreen(GAHelperKids.Screen.downloads);
        // Registers for presenter messages, which arrive in handleMessage; onDestroy removes the
        // registration.
        Presenter.getInst().subscribe(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_downloads_grid_view, null);
        if (BaseUtils.isTablet()) {
            mOverlayContainer = (ViewGroup) v.findViewById(R.id.root_layout);
        } else {
            mOverlayContainer = (ScrollView) v.findViewById(R.id.overlay_container);
        }
        mGridView = (DownloadsGridView) v.findViewById(R.id.grid_view);
        mAdapter = new DownloadsAdapter(getActivity());
        // The adapter reports selection changes and item clicks back to this fragment. The grid
        // passes its item clicks to the adapter, which routes them on to onItemClick.
        mAdapter.setOnSelectionChangedListener(this);
        mAdapter.setOnInfoClickListener(this);
        mGridView.setOnItemClickListener(mAdapter);
        if (BaseUtils.isTablet()) {
            mGridView.addHeaderView(inflater.inflate(R.layout.item_indent, null));
        }
        mGridView.setOnScrollListener(new ShadowScrollListener(this));
        mGridView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The root view is made focusable and given focus so that it receives key events in onKey,
        // where back leaves edit mode.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(this);
        // Each start resets to normal mode, discarding any pending removals, and then reloads from
        // storage before the overlay check.
        setIsEditMode(false);
        mAdapter.setData(getInfosFromDatabase());
        showOverlayIfNeeded();
    }

    private void showOverlayIfNeeded() {
        // Emptiness is judged from the adapter's count, so this must run after setData; the
        // subscription flag is read from FvodController on every check.
        final boolean hasContent = mAdapter.getCount() > 0;
        final boolean isActiveSubscription = FvodController.getInstance().isFvodActive();

        if (BaseUtils.isTablet()) {
            prepareOverlayViewTablet(isActiveSubscription, hasContent);
        } else {
            prepareOverlayViewPhone(isActiveSubscription, hasContent);
        }
    }

    /**
     * Tablet variant with three overlay cases. A subscription with no content shows text and an
     * image with the button hidden. No subscription and no content shows the no-subscription text.
     * No subscription with content uses the right-to-left layout and a continue-subscription
     * button. A subscription with content shows no overlay.
     */
    private void prepareOverlayViewTablet(boolean subscription, boolean hasContent) {
        boolean showOverlay = true;

        // The previous overlay is detached first so that repeated checks do not stack overlays;
        // the field keeps its old value when no new overlay is built.
        if (overlay != null) mOverlayContainer.removeView(overlay);

        if (subscription && !hasContent) {
            //Есть подписка и нет никака контента.
            overlay = new DownloadsStateOverlay(this.getActivity(),
                    R.layout.layout_downloads_overlay);
            overlay.setText(R.string.downloads_subscription_no_content_text);
            overlay.setImageResource(R.drawable.favorites_girl);
            overlay.setButtonVisibility(View.INVISIBLE);

        } else if (!subscription && !hasContent) {
            //Нет подписки и нет контента.
            overlay = new DownloadsStateOverlay(this.getActivity(),
                    R.layout.layout_downloads_overlay);
            overlay.setText(R.string.downloads_no_subscription_no_content_text);

        } else if (!subscription && hasContent) {
            //Нет подписки, но есть уже скачанный контент.
            overlay = new DownloadsStateOverlay(this.getActivity(),
                    R.layout.layout_downloads_overlay_rtl);
            overlay.setText(R.string.downloads_no_subscription_content_text);
            overlay.setButtonText(R.string.continue_subscription);

            // Before the next draw, the grid's children are scanned for the first one whose class
            // is exactly RelativeLayout, and the overlay text is pushed down by that child's
            // height. The listener removes itself so this runs once, and returning false cancels
            // that one drawing pass.
            mGridView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            int childCount = mGridView.getChildCount();

                            for (int i = 0; i < childCount; i++) {
                                View v = mGridView.getChildAt(i);

                                if (v.getClass() == RelativeLayout.class) {
                                    overlay.setTextTopMargin(v.getHeight());
                                    break;
                                }
                            }
                            mGridView.getViewTreeObserver().removeOnPreDrawListener(this);

                            return false;
                        }
                    }
            );

        } else {
            showOverlay = false;
        }

        // A shown overlay disables the grid and hides the edit button, so editing cannot start
        // underneath it; otherwise both are restored. The fourth case always takes the else
        // branch, even though overlay may still hold the old, already detached view.
        if (overlay != null && showOverlay) {
            overlay.setButtonClickListener(this);
            overlay.setImageClickListener(this);
            mGridView.setEnabled(false);
            mOverlayContainer.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            getTopPanelView(getView())
                    .findViewById(R.id.action_button_edit).setVisibility(View.INVISIBLE);
        } else {
            mGridView.setEnabled(true);
            getTopPanelView(getView()).findViewById(R.id.action_button_edit).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Phone variant with the same three cases, all using one layout with an image chosen per case.
     * No subscription with no content also gets an issue-subscription button. For example, no
     * subscription and 3 downloads takes the third branch: the grid is disabled and the edit
     * button hidden.
     */
    private void prepareOverlayViewPhone(boolean subscription, boolean hasContent) {
        boolean showOverlay = true;

        if (overlay != null) mOverlayContainer.removeView(overlay);

        if (subscription && !hasContent) {
            //Есть подписка и нет никака контента.
            overlay = new DownloadsStateOverlay(this.getActivity(),
                    R.layout.layout_downloads_overlay);
            overlay.setImageResource(R.drawable.girl_downloads);
            overlay.setText(R.string.downloads_subscription_no_content_text);
            overlay.setButtonVisibility(View.INVISIBLE);

        } else if (!subscription && !hasContent) {
            //Нет подписки и нет контента.
            overlay = new DownloadsStateOverlay(this.getActivity(),
                    R.layout.layout_downloads_overlay);
            overlay.setImageResource(R.drawable.bear_downloads);
            overlay.setText(R.string.downloads_no_subscription_no_content_text);
            overlay.setButtonText(R.string.issue_subscription);

        } else if (!subscription && hasContent) {
            //Нет подписки, но есть уже скачанный контент.
            overlay = new DownloadsStateOverlay(this.getActivity(),
                    R.layout.layout_downloads_overlay);
            overlay.setImageResource(R.drawable.girl_downloads);
            overlay.setText(R.string.downloads_no_subscription_content_text);
            overlay.setButtonText(R.string.continue_subscription);
        } else {
            showOverlay = false;
        }

        if (overlay != null && showOverlay) {
            overlay.setButtonClickListener(this);
            overlay.setImageClickListener(this);
            mGridView.setEnabled(false);
            mOverlayContainer.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setActionButtonVisible(R.id.action_button_edit, false);
        } else {
            mGridView.setEnabled(true);
            setActionButtonVisible(R.id.action_button_edit, true);
        }
    }

    /**
     * Switching mode in either direction discards pending removals. Leaving edit mode any way
     * other than done therefore keeps the items in storage.
     */
    private void setIsEditMode(boolean isEditMode) {
        mInfoToDelete.clear();
        mIsEditMode = isEditMode;
        mAdapter.setIsEditMode(isEditMode);
        updateActionBar();
    }

    /**
     * Each call replaces the whole bar layout, so click listeners must be set again on the new
     * views. Edit mode wires done, delete and select-all; normal mode wires edit, plus search on
     * tablets.
     */
    private void updateActionBar() {
        if (mIsEditMode) {
            View actionBarView;
            if (BaseUtils.isTablet()) {
                setTopPanelView(getView(), R.layout.panel_edit_downloads);
                actionBarView = getTopPanelView(getView());
            } else {
                setActionBarView(R.layout.action_bar_edit_downloads);
                actionBarView = getActionBarView();
            }
            actionBarView.findViewById(R.id.action_button_done).setOnClickListener(this);
            actionBarView.findViewById(R.id.action_button_delete).setOnClickListener(this);
            actionBarView.findViewById(R.id.action_button_select_all).setOnClickListener(this);
        } else {
            if (BaseUtils.isTablet()) {
                setTopPanelView(getView(), R.layout.panel_main_downloads);
                getTopPanelView(getView()).findViewById(R.id.action_button_edit)
                        .setOnClickListener(this);
                getTopPanelView(getView()).findViewById(R.id.search)
                        .setOnClickListener(this);
            } else {
                setActionBarView(R.layout.action_bar_main);
                setActionBarTitle(
                        R.string.main_menu_item_downloads, R.drawable.action_bar_icon_downloads);
                getActionBarView().findViewById(R.id.action_button_edit)
                        .setOnClickListener(this);
                setActionButtonVisible(R.id.action_button_edit, true);
            }
        }
    }

    @Override
    protected void setUpActionButtons() {
        // Action buttons are set up in updateActionBar()
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The overlay image's click is routed here and opens the subscription promo screen.
            case R.id.image:
                showFragmentTwo(null, MainActivity.FRAGMENT_SUBSCRIPTION_PROMO);
                break;
            case R.id.action_button_done:
                // Done sends every queued item to the download helper in one array, then leaves
                // edit mode, which empties the queue.
                if (mInfoToDelete.size() != 0) {
                    ShortContentInfo[] selectedArray = new ShortContentInfo[mInfoToDelete.size()];
                    mInfoToDelete.toArray(selectedArray);
                    DownloadHelper.getInstance().removeDownloads(selectedArray);
                }
                setIsEditMode(false);
                break;
            case R.id.action_button_select_all:
                // Toggles the selection: with 4 items and 4 selected it deselects all, and with 4
                // items and 3 selected it selects all.
                if (mAdapter.getSelectedInfos().size() == mAdapter.getCount()) {
                    mAdapter.deselectAll();
                } else {
                    mAdapter.selectAll();
                }
                break;
            case R.id.action_button_delete:
                // Delete only hides the selected items from the adapter and queues them; nothing
                // leaves storage until done is pressed.
                List<ShortContentInfo> selected = mAdapter.getSelectedInfos();
                if (selected.size() != 0) {
                    mInfoToDelete.addAll(selected);
                    mAdapter.removeSelected();
                }
                break;
            case R.id.action_button_edit:
                if (mAdapter.getCount() != 0) {
                    setIsEditMode(true);
                } else {
                    //No downloads to edit
                    Toast.makeText(getActivity(), "Nothing to edit", Toast.LENGTH_SHORT).show();
                }
                break;
            // The buy button on the overlay starts the activity's subscription purchase.
            case R.id.buy_subscription_btn:
                getActivity().buySubscription();
                break;
            case R.id.search:
                openSearchInput();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new provider on each call and copies the contentInfo of each record into a newly
     * allocated mInfoList, which is also returned. With no records it returns null and leaves
     * mInfoList unchanged.
     */
    private List<ShortContentInfo> getInfosFromDatabase() {

        mProvider = new DownloadsInfoProvider();
        List<DownloadContentInfo> downloadInfos = mProvider.getContentInfos();

        if (downloadInfos != null && downloadInfos.size() > 0) {
            final int count = downloadInfos.size();
            mInfoList = new ArrayList<ShortContentInfo>(count);

            for (final DownloadContentInfo dInfo : downloadInfos) {
                mInfoList.add(dInfo.contentInfo);
            }

            return mInfoList;
        }

        return null;
    }

    @Override
    public void onItemClick(View v, ShortContentInfo info) {
        // Videos open directly in the local player by id. Other items open the serial screen, with
        // the item passed under key_serial_content_info.
        if (info.isVideo) {
            VideoPlayerActivity.startLocal(getActivity(), info.id);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_serial_content_info", info);
            showFragmentTwo(bundle, MainActivity.FRAGMENT_DOWNLOADS_SERIAL, true);
        }
    }

    @Override
    public void onSelectionChanged(List<ShortContentInfo> selected) {
        // Selection callbacks can arrive after the view is gone, in which case they are ignored.
        if (this.getView() == null) return;
        TextView viewSelectAll;
        if (BaseUtils.isTablet()) {
            viewSelectAll = (TextView)
                    getTopPanelView(this.getView()).findViewById(R.id.action_button_select_all);
        } else {
            viewSelectAll = (TextView)
                    getActionBarView().findViewById(R.id.action_button_select_all);
        }
        if (viewSelectAll != null) {
            // The label reads all-selected only when the grid is non-empty and every item is
            // selected; with 0 items and 0 selected it still shows select all.
            int dataCount = mAdapter.getCount();
            boolean selectedAll = dataCount != 0 && dataCount == selected.size();
            viewSelectAll.setText(selectedAll ?
                    R.string.all_selected : R.string.select_all);
        }
    }

    @Override
    public void onDestroy() {
        Presenter.getInst().unsubscribe(this);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 1101 only re-evaluates the overlay, 6301 reloads from storage and then
        // re-evaluates, and 6302 only redraws the current cells; false is returned for every
        // message.
        switch (msg.what) {
            case 1101:
                showOverlayIfNeeded();
                break;
            case 6301:
                mAdapter.setData(getInfosFromDatabase());
                showOverlayIfNeeded();
                break;
            case 6302:
                mAdapter.notifyDataSetChanged();
                break;
        }
        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean wasConsumed = false;
        // Back in edit mode puts the last loaded list back into the adapter, undoing grid
        // removals, and then leaves edit mode, discarding the queue. Outside edit mode the key is
        // not consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mIsEditMode) {
            mAdapter.setData(mInfoList);
            setIsEditMode(false);
            wasConsumed = true;
        }
        return wasConsumed;
    }
}
