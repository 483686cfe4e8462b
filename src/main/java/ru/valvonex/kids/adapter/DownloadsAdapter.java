/*
 * Grid adapter over a list of content items, each a poster with a selection mark and download
 * progress, with an edit mode for multi-selection. It follows the same flow as
 * DownloadSeriesAdapter: in edit mode clicks toggle selection, otherwise they reach the info
 * listener, and every selection change redraws and reports the selection. Unlike that adapter,
 * setData copies the given list and replaces null with an empty list.
 */
package ru.valvonex.kids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.downloads.DownloadContentStatus;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.ProgressWheel;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class DownloadsAdapter extends HolderAdapter<DownloadsAdapter.ViewHolder>
        implements AdapterView.OnItemClickListener {
    /**
     * Poster width and height, which EditDownloadsAdapter also uses to size its posters.
     */
    public static final int POSTER_WIDTH = 70;
    public static final int POSTER_HEIGHT = 107;

    private List<ShortContentInfo> mData;

    private List<ShortContentInfo> mSelectedItems = new ArrayList<ShortContentInfo>();
    private boolean mIsEditMode = false;
    private OnSelectionChangedListener mSelectionChangedListener;

    private OnItemClickListener<ShortContentInfo> infoClickListener;

    public DownloadsAdapter(final Context context) {
        super(context);
    }

    public void setOnSelectionChangedListener(final OnSelectionChangedListener listener) {
        mSelectionChangedListener = listener;
    }

    public void setOnInfoClickListener(final OnItemClickListener<ShortContentInfo> listener) {
        infoClickListener = listener;
    }

    /**
     * The copy keeps removeSelected from changing the caller's list. Null gives an empty list, so
     * getCount and binding see zero rows.
     */
    public void setData(final List<ShortContentInfo> data) {
        if (data == null) {
            mData = new ArrayList<ShortContentInfo>();
        } else {
            mData = new ArrayList<ShortContentInfo>(data);
        }
        mSelectedItems.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Entering or leaving edit mode drops the selection and redraws, which shows or hides download
     * progress.
     */
    public void setIsEditMode(final boolean isEditMode) {
        mSelectedItems.clear();

        mIsEditMode = isEditMode;
        notifySelectionChanged();
    }

    public List<ShortContentInfo> getSelectedInfos() {
        return mSelectedItems;
    }

    public void removeSelected() {
        if (mSelectedItems == null || mData == null) {
            return;
        }

        // removeAll matches items by equals against each selected entry.
        mData.removeAll(mSelectedItems);
        mSelectedItems.clear();
        notifySelectionChanged();
    }

    public void selectAll() {
        if (mData == null) {
            return;
        }

        // A fresh copy replaces the list object that getSelectedInfos handed out earlier.
        mSelectedItems = new ArrayList<ShortContentInfo>(mData);
        notifySelectionChanged();
    }

    public void deselectAll() {
        mSelectedItems.clear();
        notifySelectionChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(final LayoutInflater inflater, int type) {
        return new ViewHolder(inflater.inflate(R.layout.item_download_info, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final ShortContentInfo data = mData.get(position);
        final String suffix = getContext().getString(R.string.poster_suffix_grid);
        holder.image.setUrl(data.getPoster(suffix), R.drawable.default_poster);


        // The tag carries the whole content item, which the shared cancel listener passes to
        // cancelDownload.
        holder.cancelBtn.setOnClickListener(onCancelDownloadClickListener);
        holder.cancelBtn.setTag(data);

        holder.iconSelected.setVisibility(mSelectedItems.contains(data) ? View.VISIBLE : View.GONE);

        updateDownloadStatus(holder, position);
    }

    /**
     * Clears the cancel, progress and dim state first because rows are recycled. Only content that
     * has a status, outside edit mode, shows progress. Downloading shows a percent wheel, a dimmed
     * image and the cancel controls. Pending or paused shows a spinning wheel without cancel. Any
     * other status leaves the plain row.
     */
    private void updateDownloadStatus(final ViewHolder holder, final int position) {
        final ShortContentInfo data = mData.get(position);
        final DownloadContentStatus downloadInfo = DownloadStatusesUtils.getContentStatus(data.id);

        holder.cancelBtn.setVisibility(View.GONE);
        holder.cancelText.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);
        holder.image.setDimmed(false);

        if (downloadInfo != null && !mIsEditMode) {
            if (downloadInfo.status == DownloadContentStatus.STATUS_DOWNLOADING) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
                // Example: 512 of 2048 bytes downloaded gives 0.25 × 100 = 25 percent.
                final int progress = (int) (((float) downloadInfo.bytesDownloaded / (float) downloadInfo.bytesTotal) * 100f);
                holder.downloadProgress.stopSpinning();
                holder.downloadProgress.setProgressPercent(progress);
                holder.cancelBtn.setVisibility(View.VISIBLE);
                holder.cancelText.setVisibility(View.VISIBLE);

                holder.image.setDimmed(true);


            } else if (downloadInfo.status == DownloadContentStatus.STATUS_PENDING || downloadInfo.status == DownloadContentStatus.STATUS_PAUSED) {

                holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.downloadProgress.spin();
                holder.image.setDimmed(true);

            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Clickable with no download record, in edit mode, for non-video content, or once completely
     * downloaded. A video item with any other status is disabled outside edit mode.
     */
    @Override
    public boolean isEnabled(final int position) {
        final ShortContentInfo data = mData.get(position);
        final DownloadContentStatus downloadInfo = DownloadStatusesUtils.getContentStatus(data.id);
        return downloadInfo == null || mIsEditMode || (!data.isVideo) || downloadInfo.status == DownloadContentStatus.STATUS_COMPLETELY_DOWNLOADED;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        L.ee("position:" + position);

        final ShortContentInfo info = (ShortContentInfo) getItem(position);

        // Skips clicks on a null item, which getItem returns when no data is set.
        if (info != null) {
            if (mIsEditMode) {
                if (mSelectedItems.contains(info)) {
                    mSelectedItems.remove(info);
                } else {
                    mSelectedItems.add(info);
                }

                notifySelectionChanged();
            } else if (infoClickListener != null) {
                infoClickListener.onItemClick(view, info);
            }
        }
    }

    /**
     * Redraws so that selection marks and status update, then passes the live selection list to
     * the listener.
     */
    private void notifySelectionChanged() {
        notifyDataSetChanged();

        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged(mSelectedItems);
        }
    }

    private View.OnClickListener onCancelDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DownloadHelper.getInstance().cancelDownload((ShortContentInfo) v.getTag());
        }
    };

    /**
     * Row views are looked up once, and HolderAdapter stores the holder in the row's tag.
     */
    class ViewHolder extends HolderAdapter.ViewHolder {
        AsyncImageViewLinear image;
        public ProgressWheel downloadProgress;
        public ImageView cancelBtn;
        public TextView cancelText;

        public ImageView iconSelected;

        public ViewHolder(final View convertView) {
            super(convertView);
            image = (AsyncImageViewLinear) convertView.findViewById(R.id.image);
            downloadProgress = (ProgressWheel) convertView.findViewById(R.id.download_progress);
            cancelBtn = (ImageView) convertView.findViewById(R.id.btn_cancel_download);
            cancelText = (TextView) convertView.findViewById(R.id.text_cancel_download);
            iconSelected = (ImageView) convertView.findViewById(R.id.icon_selected);
        }
    }


    public interface OnSelectionChangedListener {
        void onSelectionChanged(final List<ShortContentInfo> selectedItems);
    }
}
