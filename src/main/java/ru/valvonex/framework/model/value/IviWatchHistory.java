/*
 * Extends WatchHistory with a compilation id, season and episode. It carries these through Cursor
 * rows, ContentValues, Parcels and the table schema. Each path handles the superclass first and
 * then the three extra fields. The Parcel layout is therefore the WatchHistory fields followed by
 * compilation_id, season and episode.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

public class IviWatchHistory extends WatchHistory {

	public static final String COMPILATION_ID = "compilation_id";
	public static final String SEASON = "season";
	public static final String EPISODE = "episode";
	
	public int compilation_id;
	public int season;
	public int episode;

	public IviWatchHistory() {
		super();
	}	

	public IviWatchHistory(Parcel source) {
		super(source);
		compilation_id = source.readInt();
		season = source.readInt();
		episode = source.readInt();
	}
	
	public IviWatchHistory(Cursor cur) {
		super(cur);
		// getColumnIndex returns -1 for a column the query did not select, so the cursor has to
		// include all three columns.
		compilation_id = cur.getInt(cur.getColumnIndex(COMPILATION_ID));
		season = cur.getInt(cur.getColumnIndex(SEASON));
		episode = cur.getInt(cur.getColumnIndex(EPISODE));
	}

    public IviWatchHistory(ShortContentInfo contentInfo) {
      super(contentInfo);
      // A video item is stored with compilation_id 0. Any other item uses its own id, so a
      // non-video with id 42 gives compilation_id 42.
      compilation_id = contentInfo.isVideo ? 0 : contentInfo.id;
      season = contentInfo.season;
      episode = contentInfo.episode;
    }

	@Override
	public ContentValues getContentValues() {
		ContentValues cv = super.getContentValues();
		cv.put(COMPILATION_ID, compilation_id);
		cv.put(SEASON, season);
		cv.put(EPISODE, episode);
		return cv;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(compilation_id);
		dest.writeInt(season);
		dest.writeInt(episode);
	}
	
	public static String getSQL() {
		final StringBuilder sb = new StringBuilder();
		// Combines the inherited id, watch time, duration and date columns with the three extra
		// ones, under the inherited TABLE name.
		sb.append("CREATE TABLE ").append(TABLE).append(" (");
		sb.append(WatchHistory.ID).append(" INTEGER, ");
		sb.append(COMPILATION_ID).append(" INTEGER, ");
		sb.append(SEASON).append(" INTEGER, ");
		sb.append(EPISODE).append(" INTEGER, ");
		sb.append(WatchHistory.WATCH_TIME).append(" INTEGER, ");
		sb.append(WatchHistory.DURATION).append(" INTEGER,");
		sb.append(WatchHistory.WATCH_DATE).append(" INTEGER");
		sb.append(");");
		return sb.toString();
	}

  /**
   * Converts element by element, so the result has the same length and order as the input; a null
   * array throws on history.length.
   */
  public static IviWatchHistory[] copyToWatchHistory(ShortContentInfo[] history) {
    final IviWatchHistory[] result = new IviWatchHistory[history.length];
    for (int i = 0; i < result.length; i++) {
      result[i] = new IviWatchHistory(history[i]);
    }
    return result;
  }
}
