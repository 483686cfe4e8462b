/*
 * Promo banner row: a ListFoldView pages through Promo items from an inner adapter. A click sends
 * the current promo to an ad link, an action screen, video playback or a content screen. setData
 * and setOfflineMode feed the adapter. getView binds the fold view and keeps it for next and
 * onClick. Binding a page sends an impression audit, and a click on a promo that takes the ad path
 * sends no click audit from here.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.adapter.HolderAdapter;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.Promo;
import ru.valvonex.kids.model.value.Image;
import ru.valvonex.kids.model.value.ObjectInfo;
import ru.valvonex.kids.utils.AuditSendTask;
import ru.valvonex.kids.utils.AuditSender;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.foldingview.ListFoldView;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class ListItemPromoBlock implements IListItem, View.OnClickListener {

    private ListFoldView mFlipView;
    private FlipAdapter mFlipAdapter;

    private MainFragment mFragment;

    /**
     * Returned by getObjectInfoId when a promo has no objectInfo.
     */
    private final int DEFAULT_OBJECT_ID = -1;

    public ListItemPromoBlock(MainFragment fragment) {
        mFragment = fragment;
        mFlipAdapter = new FlipAdapter(fragment.getActivity());
    }

    public void setData(Promo[] promos) {
        mFlipAdapter.setData(promos);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {

        // The fold view is looked up and given the adapter only on first inflation. A recycled row
        // keeps its existing binding, and mFlipView stays null until this runs, which is why next
        // checks for null.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.promo_block, null);

            mFlipView = (ListFoldView) convertView.findViewById(R.id.promo_paged_view);
            mFlipView.setAdapter(mFlipAdapter);

            if (BaseUtils.isTablet()) {
                convertView.findViewById(R.id.promo_bottom_margin).setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void next() {
        // Auto-advance waits five seconds after the last touch. Example: lastTouch at 10000 ms
        // allows a scroll from 15000 ms on.
        if (MainActivity.lastTouch <= System.currentTimeMillis() - 1000 * 5) {
            if (mFlipView != null) {
                mFlipView.scrollToNext();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int currentPosition = mFlipView.getCurrentPosition();
        // Guards against a current page beyond the adapter's count, for example after setData
        // supplied fewer promos.
        if (currentPosition < mFlipAdapter.getCount()) {

            Promo promo = (Promo) mFlipAdapter.getItem(currentPosition);
            if (promo.isAdvertisement() && URLUtil.isHttpUrl(promo.link)) {
                showAdvertisement(promo);
            }else{
                clickPromo(promo);
                sendAudit(promo, AuditSender.Mode.PX_CLICK_AUDIT);
            }
        }
    }

    private void sendAudit(Promo promo, AuditSender.Mode mode) {
        new AuditSender(promo, mode).start();
    }

    private void clickPromo(Promo promo) {
        if (promo.isAutoplay()) {
            playVideo(promo);
        } else {
            openContent(promo);
        }
    }

    private void showAdvertisement(Promo promo) {

        if (promo.isAction()) {
            action(promo);
        } else {
                // Ads without an action hand their link to AuditSendTask in CLICK mode, run
                // through execute.
                AuditSendTask task = new AuditSendTask(promo.link, mFragment.getActivity(), AuditSendTask.Mode.CLICK);
                task.execute();
        }
    }

    private void playVideo(Promo promo) {

        ShortContentInfo shortContentInfoFromPromo = getShortContentInfoFromPromo(promo);

        // Kind 1 opens the video player, and any other kind opens the serial screen.
        if(shortContentInfoFromPromo.isVideo){
            VideoPlayerActivity.start(mFragment.getActivity(), shortContentInfoFromPromo, null);
        }else {
            ViewUtils.openSerialFragment(mFragment, shortContentInfoFromPromo);
        }
    }

    private void openContent(Promo promo) {

        ShortContentInfo shortContentInfoFromPromo = getShortContentInfoFromPromo(promo);

        // The three checks are independent, so a promo that matches none of them opens nothing.
        // Compilations and seasons open the same serial screen.
        if (promo.isCompilaion()) {
            ViewUtils.openSerialFragment(mFragment,  shortContentInfoFromPromo);
        }

        if (promo.isSeason()) {
            ViewUtils.openSerialFragment(mFragment,  shortContentInfoFromPromo);
        }
        if (promo.isSelection()) {
            Bundle bundle = new Bundle();
            bundle.putString("selection_title", shortContentInfoFromPromo.title);
            bundle.putInt("selection_id", promo.objectId);
            mFragment.showFragmentTwo(bundle, MainActivity.FRAGMENT_SELECTION);
        }

    }

    private ShortContentInfo getShortContentInfoFromPromo(Promo promo){
        ShortContentInfo shortContentInfo =  new ShortContentInfo();
        shortContentInfo.kind = promo.kind;
        // Kind 1 is treated as a video and takes its id parsed from the string promo.id, where a
        // non-numeric value throws NumberFormatException. Other kinds use objectId.
        shortContentInfo.isVideo = shortContentInfo.kind == 1;
        shortContentInfo.id = shortContentInfo.isVideo ? Integer.parseInt(promo.id) : promo.objectId;
        shortContentInfo.title = promo.title;
        shortContentInfo.titleString = promo.title;
        shortContentInfo.needreload = true;
        shortContentInfo.content_paid_type = promo.content_paid_type;
        shortContentInfo.hd_available = promo.hd_available;
        shortContentInfo.restrict = promo.restrict;
        return shortContentInfo;
    }

    private void action(Promo promo) {
        int id = getObjectInfoId(promo);
        // Only the favorites and downloads types open a screen, and any other id does nothing.
        switch (id) {

            case ObjectInfo.TYPE_10_FAVORITES:
                mFragment.showFragmentTwo(null, MainActivity.FRAGMENT_MAIN_FAVORITES);
                break;
            case ObjectInfo.TYPE_11_DOWNLOADS:
                mFragment.showFragmentTwo(null, MainActivity.FRAGMENT_MAIN_DOWNLOADS);
                break;

        }
    }

    public int getObjectInfoId(Promo promo) {
        return promo.objectInfo == null ? DEFAULT_OBJECT_ID : promo.objectInfo.id;
    }

    public void setOfflineMode(boolean toogle) {
        mFlipAdapter.setOffline(toogle);
    }

    /**
     * Pages for the fold view. In offline mode there is exactly one page with a null item, which
     * binds the no-network placeholder. Otherwise there is one page per promo, and none while no
     * data is set.
     */
    private class FlipAdapter extends HolderAdapter<ListItemPromoBlock.ViewHolder> {

        private Promo[] mPromos;
        private boolean mOffline = false;

        public FlipAdapter(Context context) {
            super(context);
        }

        public void setData(Promo[] promos) {
            mPromos = promos;
            notifyDataSetChanged();
        }

        public void setOffline(boolean offline) {
            mOffline = offline;
            notifyDataSetChanged();
        }

        @Override
        public ListItemPromoBlock.ViewHolder onCreateViewHolder(LayoutInflater inflater, int viewType) {
            return new ListItemPromoBlock.ViewHolder(inflater.inflate(R.layout.promo_item, null));
        }

        @Override
        public void onBindViewHolder(ListItemPromoBlock.ViewHolder viewholder, int position) {

            Promo promo = (Promo) getItem(position);
            if (promo != null) {

                // Uses the image variant keyed MobilePromo-1024x449. Without it the URL is
                // cleared, so a recycled page does not keep showing an earlier image.
                Image image = promo.getImage("MobilePromo-1024x449");

                if (image != null) {
                    viewholder.image.setUrl(image.url, 0);
                } else {
                    viewholder.image.setUrl(null, 0);
                }
                // An impression audit starts on every bind, so rebinding the same page sends it
                // again.
                sendAudit(promo, AuditSender.Mode.PX_AUDIT);

                // The listener is the outer block, which reads the current page from mFlipView.
                viewholder.getConvertView().setOnClickListener(ListItemPromoBlock.this);
            } else {
                viewholder.image.setUrl(null, R.drawable.no_networking_promo_placeholder);
            }
        }

        @Override
        public int getCount() {
            return mOffline ? 1 : mPromos != null ? mPromos.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mOffline ? null : mPromos != null ? mPromos[position] : null;
        }
    }

    class ViewHolder extends HolderAdapter.ViewHolder {

        AsyncImageViewLinear image;

        public ViewHolder(View convertView) {
            super(convertView);
            image = (AsyncImageViewLinear) convertView.findViewById(R.id.image_promo);
            image.setCompressToRecommendedSize(true);
        }
    }
}
