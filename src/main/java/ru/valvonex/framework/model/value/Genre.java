/*
 * Models a genre with an id, a title and content and catalogue counts. It is loaded from JSON,
 * passed through Parcels and stored in a local SQLite table whose schema getSql builds. Each path
 * covers a different set of fields. The counts go to JSON and Parcel but not to the table.
 * parent_id exists only in the table row and comes from the caller of getContentValues.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Genre extends GrandValue {

	public static final String ID = "id";

  public static final String TITLE = "title";

  public static final String CONTENT_COUNT = "content_count";

  public static final String CATALOGUE_COUNT = "catalogue_count";

	public static final String TABLE = "genre";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_PARENT_ID = "parent_id";

	@Value(key=CONTENT_COUNT)
	public long content_count = 0;
	@Value(key=CATALOGUE_COUNT)
  public long catalogue_count = 0;
	@Value(key=ID)
	public long id;
	@Value(key=TITLE)
	public String title = null;

  /**
   * Stays zero through every constructor shown; it is never parcelled or read from JSON.
   */
  public long parentId = 0;

  /**
   * Создает пустой обьект Genre.
   */
  public Genre() {
    super();
  }

  public Genre(int id, String title) {
    super();
    this.id = id;
    this.title = title;
  }

	/** {@hide} **/
	public Genre(JSONObject json) {
		// optLong yields 0 when a key is missing or not numeric, so absent counts or an absent id
		// read as 0.
		content_count = json.optLong(CONTENT_COUNT);
		catalogue_count = json.optLong(CATALOGUE_COUNT);
		id = json.optLong(ID);
		title = jsonOptString(json, TITLE);
    }
	
	public Genre(Parcel in) {
    	// Must match writeToParcel's order: content_count, catalogue_count, id, title.
    	content_count = in.readLong();
    	catalogue_count = in.readLong();
    	id = in.readLong();
    	title = in.readString();
    }

	public static final BaseCreator<Genre> CREATOR = new BaseCreator<Genre>() {
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        public Genre[] newArray(int size) {
            return new Genre[size];
        }

		@Override
		public Genre createFromJson(JSONObject json) {
			return new Genre(json);
		}
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(content_count);
		dest.writeLong(catalogue_count);
		dest.writeLong(id);
		dest.writeString(title);
	}

  // DB
  public static String getSql() {
    final StringBuilder sb = new StringBuilder();
    // Produces "CREATE TABLE genre (id INTEGER,title TEXT,parent_id INTEGER);".
    sb.append("CREATE TABLE ").append(TABLE).append(" (");
    sb.append(COLUMN_ID).append(" INTEGER,");
    sb.append(COLUMN_TITLE).append(" TEXT,");
    sb.append(COLUMN_PARENT_ID).append(" INTEGER");
    sb.append(");");
    return sb.toString();
  }

  /**
   * The row's parent_id is the argument, not the parentId field.
   */
  public ContentValues getContentValues(long parentId) {
    final ContentValues values = new ContentValues();
    values.put(COLUMN_ID, id);
    values.put(COLUMN_TITLE, title);
    values.put(COLUMN_PARENT_ID, parentId);
    return values;
  }
}
