/*
 * Shows one episode as a grid cell with poster, episode label, title and download state, and turns
 * touches into single-tap and double-tap callbacks. The constructor builds a Detector that is fed
 * by a DetectorListener pointing back at this item. onTouch forwards touches on the cell, the
 * poster and the download and cancel buttons to that detector, which then calls onSingleTap or
 * onDoubleTap. Those methods pass the detector's view and the video to whichever listener was set.
 * getView inflates or recycles the cell, binds the video, then refreshes the download state by
 * video id.
 */
package ru.valvonex.kids.view.widget;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.model.downloads.DownloadVideoStatus;
import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.widget.images.AsyncImageViewLinear;

/**
 * The ListItem is used to display a series
 */
public class ListItemVideo implements IListItem, View.OnTouchListener, DetectorListener.OnDetectorListener{
	
	private final MainFragment mFragment;
	private final Video mVideo;
	/**
	 * Localized word read once in the constructor and appended after the episode number in every
	 * bind.
	 */
	private String episode;
	private OnItemClickListener<Video> mItemClickListener;
	private OnDoubleClickListener<Video> mDoubleClickListener;
	/**
	 * One detector per item; getView() on it reports the view that was touched and is passed to
	 * the listeners.
	 */
	private Detector mDetector;

	public ListItemVideo(MainFragment fragment, Video video) {
		mFragment = fragment;
		mVideo = video;
		DetectorListener listener = new DetectorListener();
		listener.setOnDetectorListener(this);
		mDetector = new Detector(fragment.getActivity(), listener);
		episode = fragment.getString(R.string.episode);
	}
	
	@Override
	public int getType() {
		// Type 3 marks single-episode cells; the other item kinds shown use 4, 5 and 8.
		return 3;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		ViewHolder holder;
		// Only a null convertView causes inflation; a non-null view is expected to carry this
		// class's ViewHolder in its tag.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_video_grid, null);
			holder = new ViewHolder();
			holder.imageView = (AsyncImageViewLinear) convertView.findViewById(R.id.poster);
			holder.seria = (TextView) convertView.findViewById(R.id.seria);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.downloadProgress =  (ProgressWheel)convertView.findViewById(R.id.download_progress);
            holder.downloadBtn = (ImageView) convertView.findViewById(R.id.download_btn);
            holder.cancelBtn = (ImageView) convertView.findViewById(R.id.btn_cancel_download);
            holder.cancelText = (TextView)convertView.findViewById(R.id.text_cancel_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind because a recycled cell may still be wired to the detector of the item
		// bound to it before.
		convertView .setOnTouchListener(this);
		
		// The thumbnail URL is built from the video together with the episodes suffix string
		// resource.
		String thumb = mVideo.getThumb(mFragment.getString(R.string.episodes_suffix));
		holder.imageView.setUrl(thumb, 0);
		holder.imageView.setFavorite(mVideo.isFavorite);

		// For episode 5 this gives "5 " followed by the localized word.
		String strEpisode = mVideo.episode + " " + episode;
		holder.seria.setText(strEpisode);
		holder.title.setText(mVideo.title);

		holder.imageView.setOnTouchListener(this);
		holder.downloadBtn.setOnTouchListener(this);
		holder.cancelBtn.setOnTouchListener(this);

		// Tagging each touchable view with the video lets handlers get the video from the view
		// alone.
		holder.imageView.setTag(mVideo);
		holder.downloadBtn.setTag(mVideo);
		holder.cancelBtn.setTag(mVideo);

		// Runs on every bind, since a recycled cell may still show the download state of a
		// different video.
		updateDownloadStatus(holder);

		return convertView;
	}

	private class ViewHolder {
		AsyncImageViewLinear imageView;
		TextView seria;
		TextView title;
		ImageView cancelBtn;
		TextView cancelText;
		ProgressWheel downloadProgress;
		ImageView downloadBtn;
	}

	/**
	 * Looks up the video's status by id and maps it to the cell's controls. With no status, the
	 * download button shows only if the video allows downloads, there is no progress wheel and the
	 * poster is not dimmed. A downloaded video shows neither button nor progress. Pending or
	 * paused shows a spinning wheel. Any other status shows the percentage and the cancel
	 * controls.
	 */
	private void updateDownloadStatus(ViewHolder holder) {

		DownloadVideoStatus downloadVideoStatus = DownloadStatusesUtils
				.getDownloadStatusByVideoId(mVideo.id);

		holder.downloadBtn
				.setVisibility(mVideo.allow_download
						&& downloadVideoStatus == null ? View.VISIBLE
						: View.GONE);

		// Any existing status dims the poster; the downloaded branch below turns this off again.
		holder.imageView.setDimmed(downloadVideoStatus != null);

		// Cancel controls start hidden, so only the in-progress branch shows them.
		holder.cancelBtn.setVisibility(View.GONE);
		holder.cancelText.setVisibility(View.GONE);

		holder.downloadProgress
				.setVisibility(downloadVideoStatus == null ? View.GONE
						: View.VISIBLE);

		if (downloadVideoStatus != null) {
			if (downloadVideoStatus.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
				holder.downloadProgress.setVisibility(View.GONE);
				holder.imageView.setDimmed(false);
			} else if (downloadVideoStatus.status == DownloadVideoStatus.STATUS_PENDING
					|| downloadVideoStatus.status == DownloadVideoStatus.STATUS_PAUSED) {
				holder.downloadProgress.spin();
			} else {
				// For example, 25 of 100 bytes gives 0.25 × 100 = 25. The int cast truncates, so
				// 33.9 becomes 33.
				int percent = (int) (100f * ((float) downloadVideoStatus.bytesDownloaded / downloadVideoStatus.bytesTotal));
				holder.downloadProgress.stopSpinning();
				holder.downloadProgress.setProgressPercent(percent);

				holder.cancelBtn.setVisibility(View.VISIBLE);
				holder.cancelText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result decides whether the touch is consumed.
		return mDetector.onTouchEvent(v, event);
	}
	

	@Override
	public void onDoubleTap() {
		// With no listener set, a double tap is ignored.
		if (mDoubleClickListener != null)
            mDoubleClickListener.onDoubleClick(mDetector.getView(), mVideo);
	}

	@Override
	public void onSingleTap() {
		if (mItemClickListener != null)
            mItemClickListener.onItemClick(mDetector.getView(), mVideo);
	}

	/**
	 * Sets the single-tap listener that onSingleTap notifies.
	 */
	public void setOnClickListener(OnItemClickListener<Video> listener) {
		mItemClickListener = listener;
	}
	
	public void setOnDoubleClickListener(OnDoubleClickListener<Video> listener) {
		mDoubleClickListener = listener;
	}

}
