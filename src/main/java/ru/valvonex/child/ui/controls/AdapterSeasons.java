/*
 * Flattens a Playlist's seasons into one list of Holdem entries and serves them to a list or
 * gallery. Each entry wraps a Video plus its season caption, divider flag, selection state and
 * flat position. Each Holdem inflates or refreshes its row in getView and acts as the image loader
 * listener, toggling that row's progress view. Clicking a row, directly or through onItemClick,
 * moves the selection to it and writes its position into the application's playlist index before
 * redrawing.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.Playlist;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.utils.FontUtil;

/**
 * Карусель сезона/порции контента (дочерняя).
 */
public class AdapterSeasons extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

	private final LayoutInflater inflater;
	
	private List<Holdem> holdems = new ArrayList<Holdem>();

	/**
	 * Both flags are set from the playlist in setData, and getView reads them to choose the row
	 * layout, so they need to be set before rows are created.
	 */
	public boolean hasCaption = false;
	public boolean isSerial = false;

	public AdapterSeasons(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setData(Playlist data) {
		// pos counts videos across all seasons, so it matches the flat playlist index. For a
		// polyserial with seasons of 3 and 2 videos, pos runs 0 to 4. Rows 0 and 3 get a season
		// label, rows 2 and 4 show a divider, and the row whose pos equals data.getIndex() starts
		// selected. Each call appends to holdems without clearing it.
		int pos = 0;
		
		hasCaption = data.isPolyserial();
		isSerial = data.isSerial();

		for (int season = 0; season < data.seasonCount(); ++season) {
			final List<Video> items = data.getSeason(season);
			for (int count = 0; count < items.size(); ++count, ++pos) {
				holdems.add(new Holdem(items.get(count),
						hasCaption && isSerial && count == 0 ? "Сезон " + data.getSeasonNumber(season) : null,
						count == items.size()-1 && isSerial, pos == data.getIndex(), pos));
			}
		}
	}


	@Override
	public int getCount() {
		return holdems.size();
	}

	@Override
	public Video getItem(int position) {
		return holdems.get(position).video;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return holdems.get(position).getView(inflater, convertView);
	}

	public class Holdem implements ImageLoadingListener, View.OnClickListener {
		public final Video video;
		public final String seasonName;
		public final boolean showDivider;
		public boolean selected = false;
		public View mProgressRef;
		public int index;

		public Holdem(Video video, String season, boolean d, boolean selected, int index) {
			this.video = video;
			this.seasonName = season;
			showDivider = d;
			this.selected = selected;
			this.index = index;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			setInProgress(false);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			setInProgress(false);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			setInProgress(false);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			setInProgress(true);
		}

		@Override
		public void onClick(View v) {
			// Every entry whose index differs is deselected, and notifyDataSetChanged then redraws
			// the backgrounds.
			for (Holdem other : holdems)
				other.selected = other.index == index;
			IviChildApplication.getInst().playlist.setIndex(index);
			notifyDataSetChanged();
		}

		public View getView(LayoutInflater inflater, View v) {
			final Holder holder;
			// A null view means a fresh row: its layout follows the adapter's isSerial and
			// hasCaption flags, and the child views it finds are cached in a Holder tag. A
			// recycled view reuses its Holder, assuming it was built with the same flags.
			if (v == null) {
				holder = new Holder();
				final Context context = inflater.getContext();
				if (isSerial) {
					if (hasCaption) {
						v = inflater.inflate(R.layout.serial_list_many, null);
						holder.divider = v.findViewById(R.id.divider);
						holder.seasonView = (TextView) v.findViewById(R.id.title);
						if (holder.seasonView != null)
							holder.seasonView.setTypeface(FontUtil.getNazdakBold(context.getResources().getAssets()));
					} else {
						v = inflater.inflate(R.layout.serial_list_one, null);
					}
					holder.textTitle = (TextView) v.findViewById(R.id.text);
					holder.textTitle.setTypeface(FontUtil.getNazdakBold(context.getResources().getAssets()));
				} else
					v = inflater.inflate(R.layout.related_item, null);
				holder.imageView = (ImageView) v.findViewById(R.id.image);		
				holder.progressView = v.findViewById(R.id.progress);
				v.setTag(holder);
			} else
				holder = (Holder) v.getTag();

			// imageView is used without a null check, so every layout used here needs an image
			// child.
			holder.imageView.setBackgroundResource(selected ? R.drawable.related_selected_bg : R.drawable.related_item_bg);
			if (holder.divider != null)
				holder.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
			if (seasonName != null && holder.seasonView != null)
				holder.seasonView.setText(seasonName);
			else if (holder.seasonView != null)
				holder.seasonView.setText(null);
			if (holder.textTitle != null)
				holder.textTitle.setText(video.Title);
			// The progress view is stored before the load starts, so this Holdem's listener
			// callbacks show and hide it. The bitmap is cleared first so a recycled row does not
			// show its old image.
			mProgressRef = holder.progressView;
			holder.imageView.setImageBitmap(null);
			final String url = isSerial ? video.getSerialImage() : video.getRelatedImage();
			if (url != null)
				ImageLoader.getInstance().displayImage(url, holder.imageView, this);
			else
				setInProgress(false);
			return v;
		}

		private void setInProgress(boolean isIt) {
			if (isIt && mProgressRef != null) {
				mProgressRef.setVisibility(View.VISIBLE);
			} else if (mProgressRef != null) {
				mProgressRef.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes null as the view, which onClick does not use.
		holdems.get(position).onClick(null);
	}

	public class Holder {
		ImageView imageView = null;
		View progressView = null;
		TextView seasonView = null;
		View divider = null;
		TextView textTitle = null;
		TextView titleText = null;
	}

}
