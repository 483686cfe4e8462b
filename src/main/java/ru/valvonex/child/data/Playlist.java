/*
 * Builds a play queue from a content item and moves through it by one flat index. create runs
 * init, which loads the episodes of a serial by compilation, or related content otherwise, and
 * groups them into seasons keyed by season number. setIndex and switchToNext change the index and
 * tell the handler which video is now current, using getByIndex to turn the flat index into a
 * season and a position.
 */
package ru.valvonex.child.data;

import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.data.impl.DataLoader;
import ru.valvonex.child.utils.IviConnectException;

public class Playlist {
	/**
	 * The handler is held weakly, so the playlist does not keep it from being garbage collected.
	 */
	private WeakReference<PlaylistHandler> mHandler;

    public interface PlaylistHandler{
        public void handleVideoSwitch(Video nextVideo);
    }

	private String mCompilationName = "";
	
	public String getCompilationName(){
		return mCompilationName;
	}
	
	private SparseArray <List<Video>> mSeasons;
	private boolean mIsSerial;
	private boolean mIsPloyserial;
	/**
	 * -1 means no video has been chosen yet.
	 */
	private int mIndex = -1;
	private int mId;

	/**
	 * Number of videos across all seasons; the flat index must stay below it.
	 */
	private int totalCount = 0;

	private Playlist(int id){
		mId=id;
		mSeasons=new SparseArray<List<Video>>();
	}
	
	public static Playlist create(BaseContent content,DataLoader data, PlaylistHandler handler) throws IviConnectException {
		Playlist pl=new Playlist(content.Id);
		pl.init(content,data, handler);
		return pl;
	}

	public int getId() {
		return mId;
	}

	public int getIndex() {
		return mIndex;
	}

	/**
	 * Does nothing when the index is unchanged or not below totalCount. Otherwise it stores the
	 * index and notifies the handler with the matching video.
	 */
	public void setIndex(int val) {
		if(mIndex!=val && val<totalCount){
			mIndex = val;
            if(mHandler!=null)mHandler.get().handleVideoSwitch(getByIndex(mIndex));
		}

	}

	/**
	 * Wraps around. With 5 videos, moving from index 4 gives 5, which resets to 0.
	 */
	public void switchToNext() {
		mIndex += 1;
		if (mIndex >= totalCount) {
			mIndex = 0;
		}
        if(mHandler!=null)mHandler.get().handleVideoSwitch(getByIndex(mIndex));
	}

	public boolean isSerial() {
		return mIsSerial;
	}

	public boolean isPolyserial() {
		return mIsPloyserial;
	}

	public int seasonCount() {
		return mSeasons.size();
	}

	public List<Video> getSeason(int index) {
		return mSeasons.valueAt(index);
	}

	public int getSeasonNumber(int index) {
		return mSeasons.keyAt(index);
	}

	/**
	 * Must run before any index call, because it fills mSeasons and totalCount.
	 */
	private void init(BaseContent content,DataLoader data, PlaylistHandler handler) throws IviConnectException {
		mIsSerial = content.isSerial;
        mHandler = new WeakReference<PlaylistHandler>(handler);
		mIsPloyserial = false;

		Log.d("Playlist", "serial = " + mIsSerial + ", id = " + content.Id);
		
		if (mIsSerial) {
			mCompilationName = content.Title;
			List<Video> all = data.requestVideosByCompilation(content.Id);
			totalCount = all.size();
			Video item;
			// Group the episodes by season number
			for (int i=0; i<totalCount; i++) {
				item = all.get(i);
				// SparseArray keeps its keys sorted, so the seasons end up in ascending order no
				// matter what order the episodes arrive in. The flat index follows that order.
				if (mSeasons.get(item.season)==null){
					mSeasons.append(item.season, new ArrayList<Video>());
				}
				mSeasons.get(item.season).add(item);
			}
			// A serial counts as having several seasons if it has more than one season, or a
			// single season numbered above 1. For example, one season numbered 2 gives true.
			mIsPloyserial = (mSeasons.size()>1) || (mSeasons.size()==1 && mSeasons.keyAt(0)>1);
		} else {
			mCompilationName = "";
			List<Video> all = data.requestRelatedContent(content.Id);
			totalCount = all.size();
			// Related content goes into a single pseudo-season with key 0.
			mSeasons.append(0, all);
		}
	}
	
	// Maps a flat index over all seasons to the video it points at
	private Video getByIndex( int index ) {
		int s = 0;
		int i = index;
		while (i - mSeasons.valueAt(s).size() >= 0) {
			i -= mSeasons.valueAt(s).size();
			s++;
		}
		return mSeasons.valueAt(s).get(i);
	}
	
}
