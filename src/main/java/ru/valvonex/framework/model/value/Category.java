/*
 * Content category holding a localized title, content counts and a genres array. It has
 * hand-written JSON and Parcel round trips and a small SQLite table storing only id and title. It
 * implements BaseColumns to use _ID as the table key.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.os.Parcel;
import android.provider.BaseColumns;

import java.util.List;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Category extends GrandValue implements BaseColumns {

    public static final BaseCreator<Category> CREATOR = new BaseCreator<Category>() {

        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }

        @Override
        public Category createFromJson(JSONObject json) {
            return new Category(json);
        }

    };

    public static final String TABLE = "category";
    public static final String COLUMN_TITLE = "title";
    // Json fields
    public static final String GENRES = "genres";
    public static final String CATALOGUE_COUNT = "catalogue_count";
    /**
     * content_count and catalogue_count are separate figures, and both default to 0 when absent
     * from JSON.
     */
    public static final String CONTENT_COUNT = "content_count";
    public static final String ID = "id";
    public static final String TITLE = "title";

    public List<Genre> buffer = null;

    @Value(key = GENRES)
    public Genre[] genres = null;

    // Localized title
    @Value(key = TITLE)
    public String title = null;

    // Count of contents
    @Value(key = CATALOGUE_COUNT)
    public long catalogue_count = 0;

    // Real content count
    @Value(key = CONTENT_COUNT)
    public long content_count = 0;

    @Value(key = ID)
    public long id;

    public Category() {
    }

    /**
     * Read order must match writeToParcel: id, content_count, catalogue_count, title, genres.
     */
    public Category(Parcel source) {
        id = source.readLong();
        content_count = source.readLong();
        catalogue_count = source.readLong();
        title = source.readString();
        genres = source.createTypedArray(Genre.CREATOR);
    }

    public Category(JSONObject json) {
        id = json.optLong(ID);
        // Literal keys equal CONTENT_COUNT and CATALOGUE_COUNT; keep them in step if those
        // constants change.
        content_count = json.optLong("content_count");
        catalogue_count = json.optLong("catalogue_count");
        title = jsonOptString(json, TITLE);
        // Each genre is built through Genre.CREATOR from the genres array.
        genres = jsonGetTypedArray(json, GENRES, Genre.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(content_count);
        dest.writeLong(catalogue_count);
        dest.writeString(title);
        dest.writeTypedArray(genres, 0);
    }

    /**
     * Only _id and title are stored; counts and genres exist only in memory, Parcel and JSON.
     */
    public static String getSql() {
        return "CREATE TABLE " + TABLE + " (" + _ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_TITLE + " TEXT);";
    }

    /**
     * Puts the server id into _id, so a row keeps the category id instead of an autoincremented
     * value; inserting the same id twice collides on the primary key.
     */
    public ContentValues getContentValues() {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_TITLE, title);
        values.put(_ID, id);
        return values;
    }

}
