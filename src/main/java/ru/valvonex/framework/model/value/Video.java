/*
 * Holds one catalogue video entry and moves it between JSON, an Android Parcel and app logic. It
 * can be built from a JSONObject by the constructor, from a Parcel in a fixed field order mirrored
 * by writeToParcel, or through afterCreateFromJson, which fills poster and thumb images and
 * derives isVideo after the annotated fields are set. The poster and thumb arrive as JSON arrays,
 * of which only the first element is kept, and toJSON writes them back as one-element arrays.
 * Helper methods classify content_paid_type, build image URLs from the stored paths, and judge
 * from watch_time whether the video has been watched. Equality and hashing use only the id.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.IContent;
import ru.valvonex.framework.model.Value;

public class Video extends GrandValue implements IContent {

    /**
     * JSON key names; the constructor and toJSON use the same literal strings directly, so a key
     * renamed here must also be changed there.
     */
    public static final String ALLOW_DOWNLOAD = "allow_download";
    public static final String CATEGORIES = "categories";
    public static final String COMPILATION = "compilation";
    public static final String CONTENT_PAID_TYPE = "content_paid_type";
    public static final String COUNTRY = "country";
    public static final String DESCRIPTION = "description";
    public static final String DURATION_MINUTES = "duration_minutes";
    public static final String EPISODE = "episode";
    public static final String GENRE = "genres";
    public static final String ID = "id";
    public static final String IMDB_RATING = "imdb_rating";
    public static final String IS_FAVORITE = "is_favorite";
    public static final String IVI_RATING = "ivi_rating_10";
    public static final String KP_RATING = "kp_rating";
    public static final String POSTER = "poster_originals";
    public static final String SEASON = "season";
    public static final String THUMB = "thumb_originals";
    public static final String TITLE = "title";
    public static final String YEAR = "year";

    /**
     * These zero defaults serve both as field initialisers and as the optInt fallbacks when the
     * JSON has no season or episode.
     */
    public static final int DEFAULT_SEASON = 0;
    public static final int DEFAULT_EPISODE = 0;
    @Value(key = "compilation")
    public int compilation = 0;
    @Value(key = "episode")
    public int episode = DEFAULT_EPISODE;
    @Value(key = "season")
    public int season = DEFAULT_SEASON;
    @Value(key = "id")
    public int id = 0;
    @Value(key = "title")
    public String title = null;
    @Value(key = "categories")
    public long[] categories = null;
    @Value(key = "genres")
    public int[] genres = null;
    @Value(key = "country")
    public long country = 0l;
    @Value(key = "description")
    public String description = null;
    @Value(key = "year")
    public int year = 0;
    @Value(key = "ivi_rating_10")
    public float ivi_rating = 0;
    @Value(key = "kp_rating")
    public float kp_rating = 0f;
    @Value(key = "imdb_rating")
    public float imdb_rating = 0f;
    @Value
    public Image poster_originals = null;
    @Value
    public Image thumb_originals = null;
    @Value(key = "duration_minutes")
    public int duration_minutes = 0;
    /**
     * The -1 default only survives the no-argument constructor; the JSON constructor uses optInt
     * without a fallback, so a missing kind becomes 0.
     */
    @Value(key = "kind")
    public int kind = -1;
    @Value
    public boolean isVideo = true;
    @Value
    public boolean isFavorite = false;
    @Value(key = "title_string")
    public String titleString;
    @Value(key = "content_paid_type")
    public String content_paid_type;

    @Value
    public boolean allow_download;

    /**
     * watch_time has no annotation and no JSON key; it is carried only through the Parcel and read
     * by isWatched.
     */
    public int watch_time;

    public Video() {
        super();
    }

    public Video(JSONObject object) {
        super();
        // Missing numeric keys fall back to optInt's 0, except season and episode, which use their
        // DEFAULT_ values.
        compilation = object.optInt("compilation");
        id = object.optInt("id");
        episode = object.optInt("episode", DEFAULT_EPISODE);
        season = object.optInt("season", DEFAULT_SEASON);
        year = object.optInt("year");
        duration_minutes = object.optInt("duration_minutes");
        kind = object.optInt("kind");
        // optDouble returns a double that is narrowed to float; a missing or non-numeric rating
        // becomes 0.
        ivi_rating = (float)object.optDouble("ivi_rating_10", 0.0);
        kp_rating = (float)object.optDouble("kp_rating", 0.0);
        imdb_rating = (float)object.optDouble("imdb_rating", 0.0);
        country = object.optLong("country");
        title = jsonOptString(object, "title");
        content_paid_type = jsonOptString(object, "content_paid_type");
        description = jsonOptString(object, "description");
        genres = jsonGetIntArray(object, "genres");
        categories = jsonGetLongArray(object, "categories");
        // Only the first image of the array is kept; a null, absent or empty array leaves the
        // field null.
        JSONArray poster = object.optJSONArray("poster_originals");
        poster_originals = poster != null && poster.length() > 0 ? new Image(poster.optJSONObject(0)) : null;
        JSONArray thumb_original = object.optJSONArray("thumb_originals");
        thumb_originals = thumb_original != null && thumb_original.length() > 0 ? new Image(thumb_original.optJSONObject(0)) : null;
        // kind 0 or 1 (and the -1 default) count as a video; for example kind 2 sets isVideo to
        // false.
        isVideo = kind > 1 ? false : true;
        allow_download = object.optBoolean("allow_download");
        isFavorite = object.optBoolean("is_favorite");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one method must
     * be made in the other, or later values are read from the wrong bytes.
     */
    public Video(Parcel in) {
        super();
        compilation = in.readInt();
        id = in.readInt();
        episode = in.readInt();
        season = in.readInt();
        year = in.readInt();
        kind = in.readInt();
        duration_minutes = in.readInt();
        watch_time = in.readInt();
        ivi_rating = in.readFloat();
        kp_rating = in.readFloat();
        imdb_rating = in.readFloat();
        country = in.readLong();
        // readBoolean and writeBoolean come from the superclass and are used for every boolean so
        // both sides use the same encoding.
        isVideo = readBoolean(in);
        titleString = in.readString();
        title = in.readString();
        content_paid_type = in.readString();
        description = in.readString();
        genres = in.createIntArray();
        categories = in.createLongArray();
        poster_originals = in.readParcelable(Image.class.getClassLoader());
        thumb_originals = in.readParcelable(Image.class.getClassLoader());
        allow_download = readBoolean(in);
        isFavorite = readBoolean(in);
    }

    /**
     * Writes the same keys the JSON constructor reads, except that categories are not written, and
     * titleString and watch_time have no JSON form here.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject object = new JSONObject();
        object.put("compilation", compilation);
        object.put("id", id);
        object.put("episode", episode);
        object.put("season", season);
        object.put("year", year);
        object.put("duration_minutes", duration_minutes);
        object.put("kind", kind);
        object.put("ivi_rating_10", ivi_rating);
        object.put("kp_rating", kp_rating);
        object.put("imdb_rating", imdb_rating);
        object.put("country", country);
        object.put("title", title);
        object.put("content_paid_type", content_paid_type);
        object.put("description", description);
        object.put("genres", toJsonArray(genres));
        // Images are wrapped back into one-element arrays so the output has the shape the
        // constructor and afterCreateFromJson expect.
        if (poster_originals != null) object.put("poster_originals", toJsonArray(new JSONObject[]{poster_originals.toJSON()}));
        if (thumb_originals != null) object.put("thumb_originals", toJsonArray(new JSONObject[]{thumb_originals.toJSON()}));
        object.put("allow_download", allow_download);
        object.put("is_favorite", isFavorite);
        return object;
    }

    /**
     * Lets generic code build a Video either from JSON or from a Parcel through the matching
     * constructor.
     */
    public static final BaseCreator<Video> CREATOR = new BaseCreator<Video>() {
        @Override
        public Video createFromJson(JSONObject json) {
            return new Video(json);
        }

        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    /**
     * Field order is the contract with the Parcel constructor: ints, then floats, country,
     * isVideo, the strings, the two arrays, the images and the last two booleans.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(compilation);
        dest.writeInt(id);
        dest.writeInt(episode);
        dest.writeInt(season);
        dest.writeInt(year);
        dest.writeInt(kind);
        dest.writeInt(duration_minutes);
        dest.writeInt(watch_time);
        dest.writeFloat(ivi_rating);
        dest.writeFloat(kp_rating);
        dest.writeFloat(imdb_rating);
        dest.writeLong(country);
        writeBoolean(dest, isVideo);
        dest.writeString(titleString);
        dest.writeString(title);
        dest.writeString(content_paid_type);
        dest.writeString(description);
        dest.writeIntArray(genres);
        dest.writeLongArray(categories);
        dest.writeParcelable(poster_originals, 0);
        dest.writeParcelable(thumb_originals, 0);
        writeBoolean(dest, allow_download);
        writeBoolean(dest, isFavorite);
    }

    /**
     * Truncates to one decimal and joins the parts with a comma; for example 7.86f gives f = 78, i
     * = 7, j = 8 and the result "7,8", so the value is never rounded up.
     */
    public static String normalizeFloat(float fload) {
        int i = 0, j = 0;
        int f = (int)(fload * 10);
        i = f / 10;
        j = f % 10;

        return i + "," + j;
    }

    /**
     * Repeats the JSON constructor's image and isVideo handling for objects built through
     * GrandValue.createFromJson, so image fields come from the first array element in both paths.
     */
    @Override
    public void afterCreateFromJson(JSONObject object) throws JSONException {
        if (object.has("poster_originals") && !object.isNull("poster_originals")) {
            JSONArray array = object.getJSONArray("poster_originals");
            // getJSONArray and getJSONObject throw JSONException if the value is not an array or
            // its first element is not an object.
            if (array.length() > 0) poster_originals = GrandValue.createFromJson(array.getJSONObject(0), Image.class);
        }
        if (object.has("thumb_originals") && !object.isNull("thumb_originals")) {
            JSONArray array = object.getJSONArray("thumb_originals");
            if (array.length() > 0) thumb_originals = GrandValue.createFromJson(array.getJSONObject(0), Image.class);
        }

        // Must run after kind has been set from the JSON, since isVideo is derived from it.
        isVideo = kind > 1 ? false : true;
    }

    /**
     * True only for SVOD or TVOD; EST, AVOD and a null content_paid_type give false.
     */
    public boolean isPayd() {
        return "SVOD".equals(content_paid_type) || "TVOD".equals(content_paid_type);
    }

    /**
     * Returns the poster's path, or null when there is no poster.
     */
    public String getPosterOriginal() {
        return poster_originals != null ? poster_originals.path : null;
    }


    /**
     * @param postfix suffix appended to the original poster path
     */
    public String getPoster(String postfix) {
        // With no poster the result is null rather than the bare postfix; otherwise postfix is
        // appended unchanged, for example path "p" and postfix "/x.jpg" give "p/x.jpg".
        String original = getPosterOriginal();
        return original == null ? null : original + postfix;
    }

    public String getThumbOriginals() {
        return thumb_originals != null ? thumb_originals.path : null;
    }

    /**
     * @param postfix suffix appended to the original thumb path
     */
    public String getThumb(String postfix) {
        // Same rule as getPoster, applied to the thumb image.
        String original = getThumbOriginals();
        return original == null ? null : original + postfix;
    }

    /**
     * Определяем посмотрен ли фильм
     */
    public boolean isWatched() {
        // Integer division by 60 drops the remainder before the comparison with duration_minutes,
        // allowing one minute of slack: watch_time 5340 gives 89, and 89 >= 90 - 1 is true for a
        // 90-minute video; with duration_minutes 0 the check is always true.
        int duration = watch_time / 60;
        return duration >= (duration_minutes - 1);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isFree() {
        return "AVOD".equals(content_paid_type);
    }

    public boolean isTvod() {
        return "TVOD".equals(content_paid_type);
    }

    public boolean isSvod() {
        return "SVOD".equals(content_paid_type);
    }

    public boolean isEst() {
        return "EST".equals(content_paid_type);
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        if (object == this) {
            equal = true;
        } else if (object == null) {
            equal = false;
        } else if (getClass() != object.getClass()) {
            equal = false;
        } else {
            Video contentInfo = (Video)object;
            if (this.id != contentInfo.id) {
                equal = false;
            } else {
                equal = true;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, matching equals.
        return id;
    }
}
