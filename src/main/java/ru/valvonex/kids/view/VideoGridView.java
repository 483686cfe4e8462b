/*
 * Shows a fixed number of video tiles side by side in a horizontal row of equal-width slots.
 * setVideos binds one Video to each tile, storing it as the tag of the tile, its download button
 * and its cancel button. It also sets each tile's download UI from the video's stored download
 * status. Touches on those views go to a Detector, which calls back onSingleTap or onDoubleTap.
 * Those callbacks read the Video from the tag of the view the detector reports and pass it to
 * whichever click listener is set.
 */
package ru.valvonex.kids.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.model.downloads.DownloadVideoStatus;
import ru.valvonex.kids.view.widget.Detector;
import ru.valvonex.kids.view.widget.DetectorListener;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.ProgressWheel;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

public class VideoGridView extends LinearLayout implements
        View.OnTouchListener, DetectorListener.OnDetectorListener {

    /**
     * One holder per tile; index i matches both the i-th child view and payload[i] in setVideos.
     */
    private Holder[] holders;
    /**
     * The default is replaced in init by the constructor's count.
     */
    private int mCount = 2;
    private OnItemClickListener<Video> mItemClickListener;
    private OnDoubleClickListener<Video> mDoubleClickListener;
    private Detector mDetector;
    private MainFragment mFragment;

    class Holder {
        public ViewGroup container;
        public AsyncImageViewLinear imageView;
        public ProgressWheel downloadProgress;
        public TextView titleView;
        public ImageView downloadBtn;
        public ImageView cancelBtn;
        public TextView cancelText;
    }

    /**
     * Only this constructor exists, so the row size is fixed for the view's lifetime.
     */
    public VideoGridView(MainFragment fragment, int count, OnItemClickListener<Video> onItemClickListener) {
        super(fragment.getActivity());
        init(fragment, count, onItemClickListener);
    }

    private void init(MainFragment fragment, int count, OnItemClickListener<Video> onItemClickListener) {
        mFragment = fragment;
        // mCount must be set before initViews, which sizes the holder array and the child count
        // from it, and before setWeightSum.
        mCount = count;
        setOrientation(HORIZONTAL);
        setWeightSum(mCount);
        initViews();
        // The double-click listener stays null until setOnDoubleClickListener is called, so double
        // taps are ignored until then.
        mItemClickListener = onItemClickListener;
        // The DetectorListener relays gestures back to this view's onSingleTap/onDoubleTap, and
        // the Detector feeds it from the touches passed in onTouch.
        DetectorListener detector = new DetectorListener();
        detector.setOnDetectorListener(this);
        mDetector = new Detector(fragment.getActivity(), detector);
    }

    private void initViews() {
        holders = new Holder[mCount];
        for (int i = 0; i < mCount; i++) {
            Holder holder = new Holder();
            View v = inflate(getContext(), R.layout.item_video_grid, null);
            holder.imageView = (AsyncImageViewLinear) v.findViewById(R.id.poster);
            holder.titleView = (TextView) v.findViewById(R.id.title);
            holder.container = (ViewGroup) v;
            holder.downloadProgress = (ProgressWheel) v.findViewById(R.id.download_progress);
            holder.downloadBtn = (ImageView) v.findViewById(R.id.download_btn);
            holder.cancelBtn = (ImageView) v.findViewById(R.id.btn_cancel_download);
            holder.cancelText = (TextView) v.findViewById(R.id.text_cancel_download);
            // Width 0 with weight 1 against a weight sum of mCount gives each tile an equal share,
            // e.g. count 3 gives each tile a third of the row.
            final LinearLayout.LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT,
                    1);
            addView(v, params);
            holders[i] = holder;
        }
    }

    public void setOnItemClickListener(OnItemClickListener<Video> onItemClickListener) {
        mItemClickListener = onItemClickListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener<Video> onDoubleClickListener) {
        mDoubleClickListener = onDoubleClickListener;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * payload must be non-null; a shorter array or null entries leave the remaining tiles hidden.
     */
    public void setVideos(Video[] payload) {
        for (int i = 0; i < mCount; i++) {
            final boolean empty = (i >= payload.length) || (payload[i] == null);
            if (!empty) {
                Video video = payload[i];
                // The list-suffix thumbnail is passed as the preview and the grid-suffix thumbnail
                // as the main image.
                final String previewUrl = video.getThumb(mFragment.getString(R.string.selection_suffix_list));
                final String imageUrl = video.getThumb(mFragment.getString(R.string.selection_suffix_grid));
                holders[i].imageView.setUrl(imageUrl, previewUrl, 0);
                holders[i].imageView.setFavorite(video.isFavorite);
                holders[i].titleView.setText(video.title);
                // The tag set next to each listener is how getItemByView later recovers the tapped
                // video.
                holders[i].container.setOnTouchListener(this);
                holders[i].container.setTag(video);
                holders[i].downloadBtn.setOnTouchListener(this);
                holders[i].downloadBtn.setTag(video);
                holders[i].cancelBtn.setOnTouchListener(this);
                holders[i].cancelBtn.setTag(video);
                updateDownloadStatus(holders[i], video);
            }
            // INVISIBLE rather than GONE keeps the weighted slot, so the visible tiles keep their
            // width and position.
            holders[i].container.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Resets every download control first, because holders are reused across setVideos calls. A
     * null status means no download record: the download button appears only if the video allows
     * download, and nothing is dimmed. Downloaded hides the progress and undims. Pending spins.
     * Any other status shows percent progress and the cancel controls.
     */
    private void updateDownloadStatus(Holder holder, Video video) {
        final DownloadVideoStatus status = DownloadStatusesUtils.getDownloadStatusByVideoId(video.id);
        holder.downloadBtn.setVisibility(video.allow_download && (status == null) ? VISIBLE : GONE);
        holder.imageView.setDimmed(status != null);
        holder.cancelBtn.setVisibility(GONE);
        holder.cancelText.setVisibility(GONE);
        holder.downloadProgress.setVisibility(status == null ? GONE : VISIBLE);
        if (status != null) {
            if (status.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
                holder.downloadProgress.setVisibility(GONE);
                holder.imageView.setDimmed(false);
            } else if (status.status == DownloadVideoStatus.STATUS_PENDING) {
                holder.downloadProgress.spin();
            } else {
                // Float division before scaling, e.g. 30 of 120 bytes gives 0.25, times 100, so 25
                // percent.
                final int download = (int) (100 * ((float) status.bytesDownloaded / (float) status.bytesTotal));
                holder.downloadProgress.stopSpinning();
                holder.downloadProgress.setProgressPercent(download);
                holder.cancelBtn.setVisibility(VISIBLE);
                holder.cancelText.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Every touch on a tile, download or cancel view goes to the detector, and its return
        // value decides whether the touch is consumed.
        return mDetector.onTouchEvent(v, e);
    }

    @Override
    public void onDoubleTap() {
        if (mDoubleClickListener != null) {
            mDoubleClickListener.onDoubleClick(
                    mDetector.getView(),
                    getItemByView(mDetector.getView()));
        }
    }

    @Override
    public void onSingleTap() {
        if (mItemClickListener != null) {
            mItemClickListener.onItemClick(
                    mDetector.getView(),
                    getItemByView(mDetector.getView()));
        }
    }


    /**
     * Returns the view's tag as a Video, or null when the view has no tag.
     */
    private Video getItemByView(View v) {
        Video video = (Video) v.getTag();
        return video != null ? video : null;
    }

}
