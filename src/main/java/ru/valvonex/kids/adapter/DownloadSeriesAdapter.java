/*
 * Grid adapter over a list of episode videos that shows a thumbnail, title, episode label,
 * selection mark and per-video download progress, with an edit mode for multi-selection. In edit
 * mode an item click toggles the video in the selection list; otherwise it goes to the info
 * listener. Each selection change redraws the rows and reports the current selection list.
 * Download state is looked up by video id on every bind and every isEnabled call, so rows show the
 * status at the moment they are drawn.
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
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.downloads.DownloadHelper;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.model.downloads.DownloadVideoStatus;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.ProgressWheel;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class DownloadSeriesAdapter extends HolderAdapter<DownloadSeriesAdapter.ViewHolder>
        implements AdapterView.OnItemClickListener {

    /**
     * Held by reference, not copied, so removeSelected also removes items from the list the caller
     * passed in.
     */
    private List<Video> mData;

    /**
     * Selected videos in click order. contains and remove rely on Video equality, and selectAll
     * replaces this list object.
     */
    private List<Video> mSelectedItems = new ArrayList<>();
    private boolean mIsEditMode = false;
    private OnSelectionChangedListener mSelectionChangedListener;

    private OnItemClickListener<Video> infoClickListener;
    private String episode;

    public DownloadSeriesAdapter(final Context context) {
        super(context);
        // Format string that is filled with each row's episode number for the seria text.
        episode = context.getString(R.string.episode_format);
    }

    public void setOnSelectionChangedListener(final OnSelectionChangedListener listener) {
        mSelectionChangedListener = listener;
    }

    public void setOnInfoClickListener(final OnItemClickListener<Video> listener) {
        infoClickListener = listener;
    }

    /**
     * New data clears any selection, then refreshes the rows and reports the now empty selection.
     */
    public void setData(final List<Video> data) {
        mData = data;
        mSelectedItems.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /**
     * Switching mode in either direction drops the selection. The redraw also shows or hides
     * download progress, which edit mode suppresses.
     */
    public void setIsEditMode(final boolean isEditMode) {
        mSelectedItems.clear();

        mIsEditMode = isEditMode;
        notifySelectionChanged();
    }

    public List<Video> getSelectedInfos() {
        return mSelectedItems;
    }

    /**
     * Removes each selected video from the data list, then clears the selection and redraws. Only
     * null data makes this return early, since the selection list is always an allocated list.
     */
    public void removeSelected() {
        if (mSelectedItems == null || mData == null) {
            return;
        }

        mData.removeAll(mSelectedItems);
        mSelectedItems.clear();
        notifySelectionChanged();
    }

    public void selectAll() {
        if (mData == null) {
            return;
        }

        // Copies the data so that later removals from one list do not affect the other. A list
        // handed out earlier by getSelectedInfos stops tracking the selection.
        mSelectedItems = new ArrayList<>(mData);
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
        return new ViewHolder(inflater.inflate(R.layout.item_downloads_serial_video_grid, null));
    }

    @Override
    public void onBindViewHolder(final DownloadSeriesAdapter.ViewHolder holder, final int position) {
        final Video data = mData.get(position);
        final String url = data.getThumb(getContext().getString(R.string.episodes_suffix));
        holder.image.setUrl(url, null);
        holder.titleText.setText(data.title);

        holder.iconSelected.setVisibility(mSelectedItems.contains(data) ? View.VISIBLE : View.GONE);

        // The cancel button carries its row's video in its tag, so one shared listener serves
        // every recycled row.
        holder.cancelBtn.setOnClickListener(onCancelDownloadClickListener);
        holder.cancelBtn.setTag(data);

        // The episode label is optional in the layout, so it is filled only when that view exists.
        if (holder.seriaText != null) {
            holder.seriaText.setText(String.format(episode, data.episode));
        }

        updateDownloadStatus(holder, position);
    }

    private View.OnClickListener onCancelDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Video video = (Video) v.getTag();
            DownloadHelper.getInstance().cancelDownloadVideo(video.id);
        }
    };

    /**
     * Resets every status element first because holders are reused. With no status, or in edit
     * mode, the row stays plain. Downloaded shows an undimmed image. Pending or paused shows a
     * spinning wheel on a dimmed image. Any other status shows percent progress plus the cancel
     * button and text.
     */
    private void updateDownloadStatus(final ViewHolder holder, final int position) {
        final Video video = mData.get(position);
        final DownloadVideoStatus downloadVideoStatus = DownloadStatusesUtils.getDownloadStatusByVideoId(video.id);

        holder.image.setDimmed(false);
        holder.cancelBtn.setVisibility(View.GONE);
        holder.cancelText.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.GONE);

        if (downloadVideoStatus != null && !mIsEditMode) {
            holder.image.setDimmed(true);
            holder.downloadProgress.setVisibility(View.VISIBLE);

            if (downloadVideoStatus.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.image.setDimmed(false);
            } else if (downloadVideoStatus.status == DownloadVideoStatus.STATUS_PENDING || downloadVideoStatus.status == DownloadVideoStatus.STATUS_PAUSED) {
                holder.downloadProgress.spin();

            } else {
                // Percent of bytes so far: 30 of 120 bytes gives 0.25 × 100 = 25, and the int cast
                // truncates any fraction.
                final int progress = (int) (((float) downloadVideoStatus.bytesDownloaded / (float) downloadVideoStatus.bytesTotal) * 100f);
                holder.downloadProgress.stopSpinning();
                holder.downloadProgress.setProgressPercent(progress);
                holder.cancelBtn.setVisibility(View.VISIBLE);
                holder.cancelText.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * A row is clickable when the video has no download record, in edit mode, or once it is
     * downloaded. Any other status disables the row outside edit mode.
     */
    @Override
    public boolean isEnabled(final int position) {
        final Video video = mData.get(position);
        final DownloadVideoStatus downloadVideoStatus = DownloadStatusesUtils.getDownloadStatusByVideoId(video.id);
        return downloadVideoStatus == null || mIsEditMode || downloadVideoStatus.status == DownloadVideoStatus.STATUS_DOWNLOADED;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        L.ee("position:" + position);

        // In edit mode the first click on a video adds it to the selection and the second removes
        // it.
        final Video info = (Video) getItem(position);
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

    /**
     * Shared refresh step for every selection change: redraws the rows so selection marks update,
     * then hands the listener the live selection list, not a copy.
     */
    private void notifySelectionChanged() {
        notifyDataSetChanged();

        if (mSelectionChangedListener != null) {
            mSelectionChangedListener.onSelectionChanged(mSelectedItems);
        }
    }

    /**
     * Caches the row's views once per inflated layout. HolderAdapter finds it again through the
     * view's tag.
     */
    class ViewHolder extends HolderAdapter.ViewHolder {
        AsyncImageViewLinear image;
        public TextView titleText;
        public TextView seriaText;
        public ProgressWheel downloadProgress;
        public ImageView cancelBtn;
        public TextView cancelText;
        public ImageView iconSelected;

        public ViewHolder(final View convertView) {
            super(convertView);
            image = (AsyncImageViewLinear) convertView.findViewById(R.id.poster);
            titleText = (TextView) convertView.findViewById(R.id.title);
            seriaText = (TextView) convertView.findViewById(R.id.seria);
            downloadProgress = (ProgressWheel) convertView.findViewById(R.id.download_progress);
            cancelBtn = (ImageView) convertView.findViewById(R.id.btn_cancel_download);
            cancelText = (TextView) convertView.findViewById(R.id.text_cancel_download);
            iconSelected = (ImageView) convertView.findViewById(R.id.icon_selected);
        }
    }


    public interface OnSelectionChangedListener {
        void onSelectionChanged(final List<Video> selectedItems);
    }
}
