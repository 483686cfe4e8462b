/*
 * Displays one row of up to COUNT content posters inside a VideoLine view, with a download state
 * for each poster. Callers fill the fixed-size videos array through setVideos and set listeners
 * and an optional background color. getView creates a VideoLine through the overridable
 * createVideoLine, or reuses the recycled one, and passes it the array and the listeners. For each
 * slot it then either shows the poster, favorite mark and download state or hides the slot. The
 * public tag field keeps the view that getView returned last, and updateDownloadStatus reads item
 * holders from it, so it relies on getView having run.
 */
package ru.valvonex.kids.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.view.BaseFragment;
import ru.valvonex.kids.model.downloads.DownloadContentStatus;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.view.IListItem;

public class ListItemVideoLine implements IListItem{
	/**
	 * Number of slots in the row; the videos array is created with exactly this length.
	 */
	protected final int COUNT;
	protected BaseFragment fragment;
	/**
	 * Slots that were never assigned stay null and are hidden in getView.
	 */
	protected ShortContentInfo[] videos;
	// -1 keeps the background color from the styles
	private int backgroundColor = -1;
	private OnItemClickListener<ShortContentInfo> mOnItemClickListener;
	private OnDoubleClickListener<ShortContentInfo> mDoubleClickListener;
	private VideoLine.OnItemLongClickListener mOnItemLongClickListener;
	private String postfixPreview;
	private String postfix;
	
	public ListItemVideoLine(BaseFragment fragment, int count) {
		COUNT = count;
		this.fragment = fragment;
		videos = new ShortContentInfo[COUNT];
		// Two poster suffixes read once: one builds the preview URL and the other the full poster
		// URL.
		postfixPreview = fragment.getString(R.string.poster_suffix_list);
		postfix = fragment.getString(R.string.poster_suffix_grid);
	}
	
	@Override
	public int getType() {
		return 5;
	}

	public int getItemsCountInLine() {
		return COUNT;
	}
	
	public void setVideos(ShortContentInfo[] videos){
		// Copies at most COUNT entries. With COUNT 4 and six videos passed, the first four are
		// kept. With two passed, slots 0 and 1 are overwritten and slots 2 and 3 keep what they
		// held before.
		int max = Math.min(COUNT, videos.length);
		for (int i = 0; i < max; i++) {
			this.videos[i] = videos[i];
		}
	}
	
	public void setOnInfoClickListener(OnItemClickListener<ShortContentInfo> l){
		mOnItemClickListener = l;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener<ShortContentInfo> listener){
		mDoubleClickListener = listener;
	}
	
	public void setOnInfoLongClickListener(VideoLine.OnItemLongClickListener l){
		mOnItemLongClickListener = l;
	}
	
	public void setBackgroundColor(int color){
		backgroundColor = color;
	}
	
	/**
	 * On gaining focus, moves focus to the first poster of the line held in tag, so it depends on
	 * getView having set tag.
	 */
	private View.OnFocusChangeListener focusFirstItemIfEmptyFocusChangeListener = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus) {
				tag.getImageViewLinears(0).requestFocus();
			}
		}
	};
	
	/**
	 * The line view bound most recently by getView.
	 */
	public VideoLine tag = null;

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		if(convertView == null) {
			// Subclasses can supply a different VideoLine by overriding createVideoLine.
			tag = createVideoLine(inflater.getContext(), COUNT);
		} else{
			// A recycled view is expected to be a VideoLine, since this item returns nothing else.
			tag = (VideoLine) convertView;
		}
		
		// When the color is left at -1, a recycled line keeps whatever background it had before.
		if(backgroundColor != -1){
			tag.setBackgroundColor(backgroundColor);
		}
		tag.setVideos(videos);
		tag.setOnItemClickListener(mOnItemClickListener);
		tag.setOnDoubleClickListener(mDoubleClickListener);
		tag.setOnItemLongClickListener(mOnItemLongClickListener);
		
		for (int i = 0; i < COUNT; i++) {
			VideoLine.ItemHolder item = tag.getItem(i);
			if(videos[i] != null && videos.length > i){
				item.root.setVisibility(View.VISIBLE);
				// Gets the full poster URL, the preview URL and a default drawable for when no
				// image is available.
				item.imageViewLinear.setUrl(videos[i].getPoster(postfix), videos[i].getPoster(postfixPreview), R.drawable.default_poster);
				item.imageViewLinear.setFavorite(videos[i].isFavorite);
				updateDownloadStatus(i);
			} else{
				// Empty slots are set to GONE so a recycled line shows no posters from an earlier
				// binding.
				item.root.setVisibility(View.GONE);
			}
		}
		return tag;
	}
	
	private void updateDownloadStatus(int i) {
		if(videos[i] != null) {
			ShortContentInfo videoInfo = videos[i];
			VideoLine.ItemHolder item = tag.getItem(i);
			DownloadContentStatus downloadContentStatus = DownloadStatusesUtils.getContentStatus(videoInfo.id);
			
			// The download button shows only for downloadable content with no status yet; any
			// status dims the poster until a branch below clears the dimming.
			item.downloadBtn.setVisibility(videoInfo.allow_download && downloadContentStatus == null ? View.VISIBLE : View.GONE);
			item.imageViewLinear.setDimmed(downloadContentStatus != null);
			
			item.cancelBtn.setVisibility(View.GONE);
			item.cancelText.setVisibility(View.GONE);
			
			item.downloadProgress.setVisibility(downloadContentStatus == null ? View.GONE : View.VISIBLE);
			if(downloadContentStatus != null) {
				
				// Completely downloaded: no progress and no dimming, and the download button stays
				// hidden because a status exists.
				if(downloadContentStatus.status == DownloadContentStatus.STATUS_COMPLETELY_DOWNLOADED) {
					item.downloadProgress.setVisibility(View.GONE);
					item.imageViewLinear.setDimmed(false);
					
				} else if(downloadContentStatus.status == DownloadContentStatus.STATUS_PARTLY_DOWNLOADED) {
					// Partly downloaded content shows the download button again, hides progress
					// and removes the dimming.
					item.downloadBtn.setVisibility(View.VISIBLE);
					item.downloadProgress.setVisibility(View.GONE);
					item.imageViewLinear.setDimmed(false);
					
				} else if(downloadContentStatus.status == DownloadContentStatus.STATUS_DOWNLOADING) {
					// For example, 50 of 200 bytes gives 25 percent; the int cast truncates any
					// fraction.
					int percent = (int)(100f * ((float) downloadContentStatus.bytesDownloaded / downloadContentStatus.bytesTotal));
					item.downloadProgress.stopSpinning();
					item.downloadProgress.setProgressPercent(percent);
					
					item.cancelBtn.setVisibility(View.VISIBLE);
					item.cancelText.setVisibility(View.VISIBLE);
					
				} else {
					// Any other status shows an indeterminate spinner.
					item.downloadProgress.spin();
				}
			}
		}
	}
	
	/**
	 * Factory hook that subclasses override to change the line view that getView creates.
	 */
	protected VideoLine createVideoLine(Context context, int count){
		return new VideoLine(context, count);
	}
}
