/*
 * Shows a playlist's seasons as a horizontal list backed by AdapterSeasons, which also serves as
 * the item click listener. Outside edit mode it loads the application's current playlist, records
 * its id and serial flags, and derives a height from them: 188 dp for non-serials, 104 dp for
 * serials and 124 dp for polyserials. onMeasure caps the height at that value, and process() also
 * writes it into the layout params when they exist.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.data.Playlist;
import ru.valvonex.child.ui.views.HorizontalListView;
import ru.valvonex.child.utils.L;

public class PlaylistView extends HorizontalListView {
    boolean isPolyserial = false;
    boolean isSerial = false;
    
    private int mId;
    
	public PlaylistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		adapterSeasons = new AdapterSeasons(LayoutInflater.from(context));
		setAdapter(adapterSeasons);
		setOnItemClickListener(adapterSeasons);
		
		// Loads data only at run time, not in the layout editor preview.
		if (!isInEditMode()) {
			init();
		}
	}

	
	public int getContentId() {
	    return mId;
	}
	
	private void init() {
		// Any failure here, including a null playlist, is logged and leaves the adapter without
		// data and the height at the 188 dp default.
		try {
			setData(IviChildApplication.getInst().playlist);
		} catch (Exception e) {
			L.e(e);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int dipValue = 188;

	    int playlistSeason = 104;
	    int polyPlaylistSeason = 124;

	    if (isSerial) {
	      dipValue = isPolyserial ? polyPlaylistSeason : playlistSeason;
	    }

	    final Resources r = getResources();

	    // AT_MOST lets the list be shorter than the cap; e.g. 104 dp at density 2.0 gives a 208 px
	    // limit.
	    int h = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics()) , MeasureSpec.AT_MOST);
	    
	    super.onMeasure(widthMeasureSpec, h);
	}

	public void process() {
		// Params are null until a parent assigns them; onMeasure still applies the cap in that
		// case.
		if (getLayoutParams() == null)	return;
		
	    int dipValue = 188;

	    int playlistSeason = 104;
	    int polyPlaylistSeason = 124;
	    
	    if (isSerial) {
	      dipValue = isPolyserial ? polyPlaylistSeason : playlistSeason;
	    }

	    final Resources r = getResources();

	    getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
	}
	
	private AdapterSeasons adapterSeasons;
	
	private void setData(Playlist data) {
		mId = data.getId();
		adapterSeasons.setData(data);
		// The flags are set before process() and requestLayout() so both use the new height.
		isPolyserial = data.isPolyserial();
		isSerial = data.isSerial();
		
		process();
		
		requestLayout();
	}
}
