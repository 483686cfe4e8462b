/*
 * Builds the favorites list row: one line of three poster tiles, a message whose wording depends
 * on how many favorites exist, and a subscription button. getView inflates or reuses the row and
 * then, on every call, builds a new VideoLine, binds its click and double-click listeners, fills
 * each tile from the content array and sets its download state. Tiles past the end of the content
 * get a placeholder poster. Clicks on the button and the bear view go through a wrapper that reads
 * the listener from setOnClickListener at click time.
 */
package ru.valvonex.kids.view.widget.favorites;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.model.downloads.DownloadContentStatus;
import ru.valvonex.kids.model.downloads.DownloadStatusesUtils;
import ru.valvonex.kids.view.IListItem;
import ru.valvonex.kids.view.MainFragment;
import ru.valvonex.kids.view.widget.OnDoubleClickListener;
import ru.valvonex.kids.view.widget.OnItemClickListener;
import ru.valvonex.kids.view.widget.VideoLine;

public class ListItemFavorite implements IListItem {
	
	/**
	 * Tiles per row; also the threshold that picks the message and button text.
	 */
	private int ITEMS_IN_LINE = 3;
	/**
	 * Suffixes read from string resources and passed to getPoster to build each tile's two poster
	 * URLs.
	 */
	private String postfixPreview;
	private String postfix;
	private OnDoubleClickListener<ShortContentInfo> mDoubleClickListener;
	private OnItemClickListener<ShortContentInfo> mItemClickListener;
	private View.OnClickListener mClickListener;
    private final ShortContentInfo[] mContentInfos;


    public ListItemFavorite(MainFragment fragment, ShortContentInfo[] content) {
		this.mContentInfos = content;
		postfixPreview = fragment.getString(R.string.poster_suffix_list);
		postfix = fragment.getString(R.string.poster_suffix_grid);
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public View getView(LayoutInflater layoutInflater, View convertView) {
		ViewHolder holder;
		// Only a new view gets a holder; a recycled one reuses the holder from its tag, but
		// posters, text and button are bound again each time.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_favorite, null);
			holder = new ViewHolder();
			holder.postersContainer = (FrameLayout) convertView.findViewById(R.id.video_grid_view_container);
			holder.textView = (TextView) convertView.findViewById(R.id.text);
			holder.button = (Button) convertView.findViewById(R.id.ok);
			holder.bear = convertView.findViewById(R.id.bear);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.bear.setOnClickListener(clickListener);
		initPosters(layoutInflater.getContext(), holder.postersContainer);
		initText(layoutInflater.getContext(), holder.textView);
		initButton(holder.button);
		return convertView;
	}

	private class ViewHolder {
		FrameLayout postersContainer;
		TextView textView;
		Button button;
		View bear;
	}

	public void setOnItemClickListener(OnItemClickListener<ShortContentInfo> listener) {
		mItemClickListener = listener;
	}

	public void setOnDoubleClickListener(OnDoubleClickListener<ShortContentInfo> listener) {
		mDoubleClickListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mClickListener = listener;
	}

	private void initPosters(Context context, ViewGroup container) {
		// A new row is built on every bind and replaces whatever the container held, so no tile
		// state carries over from a recycled view.
		VideoLine videoGrid = new VideoLine(context, ITEMS_IN_LINE);
		videoGrid.setOnItemClickListener(mItemClickListener);
		videoGrid.setOnDoubleClickListener(mDoubleClickListener);
		videoGrid.setVideos(mContentInfos);

		container.removeAllViews();
		container.addView(videoGrid);

		// Tiles beyond the content length, or whose entry is null, show the favorite placeholder
		// with an empty URL.
		for (int i = 0; i < videoGrid.getCount(); i++) {
			ShortContentInfo video = null;
			if (i < mContentInfos.length) {
				video = mContentInfos[i];
			}
			VideoLine.ItemHolder itemHolder = videoGrid.getItem(i);
			itemHolder.root.setVisibility(View.VISIBLE);

			if (video != null) {
				videoGrid.getImageViewLinears(i).setUrl(video.getPoster(postfix), video.getPoster(postfixPreview), R.drawable.default_poster);
				videoGrid.getImageViewLinears(i).setFavorite(video.isFavorite);
				updateDownloadStatus(itemHolder, video);
			} else {
				videoGrid.getImageViewLinears(i).setBackgroundResource(R.drawable.list_item_video_line_favorite_background);
				videoGrid.getImageViewLinears(i).setUrl("", R.drawable.default_poster_favorite);
			}
		}
	}

	private void updateDownloadStatus(VideoLine.ItemHolder itemHolder, ShortContentInfo videoItem) {
		// A null status means no download record: the download button shows only if the content
		// allows downloads, and the poster is not dimmed.
		DownloadContentStatus status = DownloadStatusesUtils.getContentStatus(videoItem.id);

		itemHolder.downloadBtn.setVisibility(videoItem.allow_download && status == null ? View.VISIBLE : View.GONE);
		itemHolder.imageViewLinear.setDimmed(status != null);

		// Cancel controls start hidden and are shown only while downloading.
		itemHolder.cancelBtn.setVisibility(View.GONE);
		itemHolder.cancelText.setVisibility(View.GONE);

		itemHolder.downloadProgress.setVisibility(status == null ? View.GONE : View.VISIBLE);

		if (status != null) {
			// Both downloaded states hide the progress and undim the poster; only a partial
			// download brings the download button back.
			if (status.status == DownloadContentStatus.STATUS_COMPLETELY_DOWNLOADED) {
				itemHolder.downloadProgress.setVisibility(View.GONE);
				itemHolder.imageViewLinear.setDimmed(false);
			} else if (status.status == DownloadContentStatus.STATUS_PARTLY_DOWNLOADED) {
				itemHolder.downloadBtn.setVisibility(View.VISIBLE);
				itemHolder.downloadProgress.setVisibility(View.GONE);
				itemHolder.imageViewLinear.setDimmed(false);
			} else if (status.status == DownloadContentStatus.STATUS_DOWNLOADING) {
				// Example: 512 of 2048 bytes gives 25; the float division keeps it from truncating
				// to 0. With a zero total the result is infinite or NaN, which the int cast turns
				// into Integer.MAX_VALUE or 0.
				int progress = (int) (100 * (status.bytesDownloaded / (float) status.bytesTotal));
				itemHolder.downloadProgress.stopSpinning();
				itemHolder.downloadProgress.setProgressPercent(progress);

				itemHolder.cancelBtn.setVisibility(View.VISIBLE);
				itemHolder.cancelText.setVisibility(View.VISIBLE);
			} else {
				// Any other status starts the spinner over a dimmed poster.
				itemHolder.downloadProgress.spin();
			}
		}
	}

	private void initText(Context context, TextView textView) {
		int resId = 0;
		// With three per line, 2 favorites pick the less-than message, 3 the exact one, and 4 or
		// more the more-than one.
		if (mContentInfos.length < ITEMS_IN_LINE) {
			resId = R.string.favorites_message_less_than_3_items;
		} else if (mContentInfos.length == ITEMS_IN_LINE) {
			resId = R.string.favorites_message_3_items;
		} else {
			resId = R.string.favorites_message_more_than_3_items;
		}
		String text = context.getString(resId);
		SpannableString ss = new SpannableString(text);
		// The '#' and ':(' markers in the chosen message become image spans at the positions where
		// they occur in the text.
		ImageSpanUtils.setImagesSpan(context, ss, text, SpanImage.SPACE);
		ImageSpanUtils.setImagesSpan(context, ss, text, SpanImage.SAD_SMILE);
		textView.setText(ss);
	}

	private void initButton(Button button) {
		int resId = 0;
		// More than ITEMS_IN_LINE items shows continue, otherwise issue.
		if (mContentInfos.length > ITEMS_IN_LINE) {
			resId = R.string.continue_subscription;
		} else {
			resId = R.string.issue_subscription;
		}
		button.setText(resId);
		button.setOnClickListener(clickListener);
	}

	/**
	 * Shared by the button and the bear view; it reads mClickListener only when clicked, so a
	 * listener set after getView still applies and a null one makes clicks do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mClickListener != null) {
				mClickListener.onClick(v);
			}
		}
	};

}
