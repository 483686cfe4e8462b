/*
 * Holds a summary of one catalogue item, either a video or a compilation, and moves it between
 * JSON, Android parcels and other instances. fillContentInfo reads each known key only when the
 * JSON object has it and it is not null, so an absent key leaves that field untouched. It then
 * builds the nested Video or Complation from the same object and derives the poster path.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order,
 * because the parcel carries no field names. copy shares references with the source rather than
 * cloning them, and the poster suffix and both date formatters are static, shared by every
 * instance.
 */
package ru.valvonex.framework.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.hippoapp.asyncmvp.core.Presenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.model.value.Branding;
import ru.valvonex.framework.model.value.Complation;
import ru.valvonex.framework.model.value.Product;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.L;

/**
 * All fields are public and mutable, and callers read and write them directly; isVideo decides
 * whether video or complation is the filled payload.
 */
public class ShortContentInfo implements Parcelable {
    public boolean needreload = false;

    public boolean isPaid = false;
    public Product[] products = null;
    public Branding branding = null;

    /**
     * Filled only when the JSON kind is not 1; otherwise it stays null and the video field carries
     * the data.
     */
    public Complation complation;

    /**
     * Defaults to true, so JSON without a kind key is parsed as a video.
     */
    public boolean isVideo = true;
    public String titleString = "";
    // время просмотра
    public int watch_time = 0;
    public int duration_minutes = 0;
    public int year = 0;
    public int[] years = null;

    public int ivi_id = 0;

    public float ivi_rating = 0;
    public float kp_rating = 0;
    public float imdb_rating = 0;
    public float ivi_rating_10 = 0;

    public int seasons_count = 0;
    public int[] seasons = null;
    public int total_contents = 0;

    // начиная с какого по щету сериала загружать список
    public int currentStartSerial = 0;
    // сколько подгружать фильмов за раз
    public int countSerialsLoad = 20;
    // какой из сезонов сейчас загружен
    public int currentLoadSeason = 0;

    /**
     * Taken from the video's original poster path or from the first compilation thumbnail, then
     * extended by processPoster with the shared suffix.
     */
    public String poster;

    public int wins = 0;
    public int races = 0;

    /**
     * Written with the caller's parcel flags, while the other nested parcelables use 0; neither
     * fillContentInfo nor copy sets it.
     */
    public Video videoForPlayer = null;

    /**
     * Both keep the JSON value as text with its last two characters dropped when it is longer than
     * two, so "150.0" becomes "150"; one- or two-character strings are kept whole.
     */
    public String budget_million = null;
    public String gross_world_million = null;

    /**
     * After a successful parse it holds the day, the Russian month name and the year, per
     * formatOut; if parsing fails it keeps the raw text with 'T' replaced by a space.
     */
    public String watch_date = null;

    // 0 если не компиляция
    public int compilation = 0;
    public int season = 0;
    public int episode = 0;

    public static final String PAID_TYPE_AVOD = "AVOD";
    public static final String PAID_TYPE_SVOD = "SVOD";
    public static final String PAID_TYPE_TVOD = "TVOD";

    public boolean unavailable_on_current_subsite = false;
    /**
     * Defaults to AVOD, which isFree treats as free; fillContentInfo copies the parsed value into
     * the video so the two agree.
     */
    public String content_paid_type = PAID_TYPE_AVOD;
    /**
     * Parcelled as a single byte rather than an int, so the reader must call readByte at the same
     * position.
     */
    public boolean hd_available = false;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are encoded as the ints 1 or 0, and the constructor treats only 1 as true.
        dest.writeInt(needreload ? 1 : 0);

        dest.writeString(hru);

        dest.writeInt(id);
        dest.writeParcelable(branding, 0);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(isVideo ? 1 : 0);
        dest.writeString(poster);
        dest.writeString(titleString);
        dest.writeParcelable(video, 0);
        dest.writeParcelable(complation, 0);
        dest.writeInt(watch_time);
        dest.writeInt(duration_minutes);
        dest.writeInt(year);
        // Each int array is preceded by its length, or -1 for null, so the reader can size its
        // buffer before readIntArray and tell null apart from empty: a three-element years array
        // writes 3 followed by the three values, while null writes only -1.
        dest.writeInt(years == null ? -1 : years.length);
        if (years != null) {
            dest.writeIntArray(years);
        }
        dest.writeFloat(ivi_rating);
        dest.writeFloat(kp_rating);
        dest.writeFloat(imdb_rating);
        dest.writeFloat(ivi_rating_10);
        dest.writeInt(seasons_count);
        dest.writeInt(seasons != null ? seasons.length : -1);
        if (seasons != null) {
            dest.writeIntArray(seasons);
        }
        dest.writeInt(total_contents);

        dest.writeInt(currentStartSerial);
        dest.writeInt(countSerialsLoad);
        dest.writeInt(currentLoadSeason);
        dest.writeInt(wins);
        dest.writeInt(races);
        dest.writeParcelable(videoForPlayer, flags);
        dest.writeString(budget_million);
        dest.writeString(gross_world_million);
        dest.writeString(watch_date);
        dest.writeInt(compilation);
        dest.writeInt(season);
        dest.writeInt(episode);
        dest.writeInt(unavailable_on_current_subsite ? 1 : 0);
        dest.writeInt(ivi_id);
        dest.writeString(content_paid_type);
        // Written after the paid type and before the HD byte; the reader gets back a Parcelable[]
        // that it must cast element by element.
        dest.writeParcelableArray(products, 0);
        dest.writeByte((byte) (hd_available ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special content flags are reported.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates.
     */
    public static final Parcelable.Creator<ShortContentInfo> CREATOR = new Parcelable.Creator<ShortContentInfo>() {

        @Override
        public ShortContentInfo createFromParcel(Parcel source) {
            return new ShortContentInfo(source);
        }

        @Override
        public ShortContentInfo[] newArray(int size) {
            return new ShortContentInfo[size];
        }
    };

    /**
     * Leaves every field at its declared default, for example isVideo true, countSerialsLoad 20
     * and content_paid_type AVOD.
     */
    public ShortContentInfo() {

    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding or reordering a field
     * on only one side shifts every later read and corrupts the object.
     */
    public ShortContentInfo(Parcel parcel) {
        needreload = parcel.readInt() == 1;
        hru = parcel.readString();

        id = parcel.readInt();
        branding = parcel.readParcelable(Branding.class.getClassLoader());
        title = parcel.readString();
        description = parcel.readString();

        isVideo = (parcel.readInt()) == 1;
        poster = parcel.readString();
        titleString = parcel.readString();
        video = parcel.readParcelable(Video.class.getClassLoader());
        complation = parcel.readParcelable(Complation.class.getClassLoader());
        watch_time = parcel.readInt();

        duration_minutes = parcel.readInt();
        year = parcel.readInt();
        // -1 marks a null array and leaves years null; any other value sizes the buffer, and
        // readIntArray needs that length to match what was written.
        int length = parcel.readInt();
        if (length != -1) {
            // This local shadows the field, hence the explicit this.years assignment.
            int[] years = new int[length];
            parcel.readIntArray(years);
            this.years = years;
        }
        ivi_rating = parcel.readFloat();
        kp_rating = parcel.readFloat();
        imdb_rating = parcel.readFloat();
        ivi_rating_10 = parcel.readFloat();
        seasons_count = parcel.readInt();

        int lengtsseasons = parcel.readInt();
        if (lengtsseasons != -1) {
            int[] usersseasons = new int[lengtsseasons];
            parcel.readIntArray(usersseasons);
            seasons = usersseasons;
        }
        total_contents = parcel.readInt();

        currentStartSerial = parcel.readInt();
        countSerialsLoad = parcel.readInt();
        currentLoadSeason = parcel.readInt();
        wins = parcel.readInt();
        races = parcel.readInt();
        videoForPlayer = parcel.readParcelable(Video.class.getClassLoader());
        budget_million = parcel.readString();
        gross_world_million = parcel.readString();
        watch_date = parcel.readString();
        compilation = parcel.readInt();
        season = parcel.readInt();
        episode = parcel.readInt();
        unavailable_on_current_subsite = parcel.readInt() == 1;
        ivi_id = parcel.readInt();
        content_paid_type = parcel.readString();

        // readParcelableArray returns Parcelable[], so each element is cast to Product and copied
        // into a correctly typed array.
        Parcelable[] products_arr = parcel.readParcelableArray(Product.class.getClassLoader());
        if (products_arr != null) {
            products = new Product[products_arr.length];
            for (int i = 0; i < products_arr.length; i++) {
                products[i] = (Product) products_arr[i];
            }
        }

        hd_available = parcel.readByte() == 1;
    }

    /**
     * Starts from the declared defaults and overwrites only the fields whose keys appear in the
     * object.
     */
    public ShortContentInfo(JSONObject object) throws JSONException {
        fillContentInfo(this, object);
    }

    /**
     * Mutates mContent in place, so it can also refresh an existing instance. A JSONException from
     * a wrongly typed value, such as a non-numeric id, stops parsing midway and leaves the fields
     * set so far; only watch_date and watch_time catch their own errors.
     */
    public static void fillContentInfo(ShortContentInfo mContent, JSONObject content) throws JSONException {
        if (content.has(PRODUCTS) && !content.isNull(PRODUCTS)) {
            JSONArray array2 = content.getJSONArray(PRODUCTS);
            final int array_count = array2.length();
            mContent.products = new Product[array_count];
            // Slots follow the JSON order, and a JSON null element leaves its slot null, so code
            // reading products must allow null entries.
            for (int index = 0; index < array_count; index++) {
                if (!array2.isNull(index)) {
                    JSONObject jsonObject = array2.getJSONObject(index);
                    mContent.products[index] = Product.createFromJson(jsonObject, Product.class);
                }
            }
        }

        // Must be read before the Video is built below, because this value is copied into
        // mContent.video.
        if (content.has(CONTENT_PAID_TYPE) && !content.isNull(CONTENT_PAID_TYPE)) {
            mContent.content_paid_type = content.getString(CONTENT_PAID_TYPE);
        }
        if (content.has(UNAVALIBLE) && !content.isNull(UNAVALIBLE)) {
            mContent.unavailable_on_current_subsite = content.getBoolean(UNAVALIBLE);
        }

        if (content.has(HRU) && !content.isNull(HRU)) {
            mContent.hru = content.getString(HRU);
        }

        if (content.has(WATCH_DATE) && !content.isNull(WATCH_DATE)) {
            // дата приходит с разделителем 'T' между датой и временем
            try {
                mContent.watch_date = content.getString(WATCH_DATE);
                mContent.watch_date = mContent.watch_date.replace('T', ' ');
                // format and formatOut are static SimpleDateFormat instances shared by every
                // caller. Text that does not match the pattern is caught and logged here, leaving
                // watch_date as the intermediate string.
                Date datetime = format.parse(mContent.watch_date);
                mContent.watch_date = formatOut.format(datetime);
            } catch (Exception e) {
                L.e(e);
            }
        }

        // Overwritten later by the Video's episode when kind is 1, so this value lasts only for
        // compilations.
        if (content.has(EPISODE) && !content.isNull(EPISODE)) {
            mContent.episode = content.getInt(EPISODE);
        }
        if (content.has(SEASON) && !content.isNull(SEASON)) {
            mContent.season = content.getInt(SEASON);
        }

        if (content.has(COMPILATION) && !content.isNull(COMPILATION)) {
            mContent.compilation = content.getInt(COMPILATION);
        }

        if (content.has(SBOR) && !content.isNull(SBOR)) {
            mContent.gross_world_million = content.getString(SBOR);
            // The length guard keeps substring from being called on values too short to trim.
            if (mContent.gross_world_million != null && mContent.gross_world_million.length() > 2) {
                mContent.gross_world_million = mContent.gross_world_million.substring(0, mContent.gross_world_million.length() - 2);
            }
        }

        if (content.has(BUDGET) && !content.isNull(BUDGET)) {
            mContent.budget_million = content.getString(BUDGET);
            if (mContent.budget_million != null && mContent.budget_million.length() > 2) {
                mContent.budget_million = mContent.budget_million.substring(0, mContent.budget_million.length() - 2);
            }
        }

        if (content.has(WINS) && !content.isNull(WINS))
            mContent.wins = content.getInt(WINS);
        if (content.has(RACES) && !content.isNull(RACES))
            mContent.races = content.getInt(RACES);
        if (content.has(ID) && !content.isNull(ID))
            mContent.id = content.getInt(ID);
        if (content.has(TITLE) && !content.isNull(TITLE))
            mContent.title = content.getString(TITLE);
        if (content.has(DESCRIPTION) && !content.isNull(DESCRIPTION))
            mContent.description = content.getString(DESCRIPTION);
        // Only kind 1 marks a video; any other number switches the object to compilation parsing
        // below.
        if (content.has(KIND) && !content.isNull(KIND)) {
            int kind = content.getInt(KIND);
            mContent.isVideo = kind == 1;
        }

        if (content.has(YEAR) && !content.isNull(YEAR))
            mContent.year = content.getInt(YEAR);

        if (content.has(IVI_RATING_10) && !content.isNull(IVI_RATING_10))
            mContent.ivi_rating = (float) content.getDouble(IVI_RATING_10);

        if (content.has(IVI_RATING) && !content.isNull(IVI_RATING))
            mContent.ivi_rating_10 = (float) content.getDouble(IVI_RATING_10);

        if (content.has(KP_RATING) && !content.isNull(KP_RATING))
            mContent.kp_rating = (float) content.getDouble(KP_RATING);

        if (content.has(IMDB_RATING) && !content.isNull(IMDB_RATING))
            mContent.imdb_rating = (float) content.getDouble(IMDB_RATING);

        // Both payload factories read the same top-level JSON object, not a nested one, and poster
        // is replaced only when an image source exists.
        if (mContent.isVideo) {
            mContent.video = Video.createFromJson(content, Video.class);
            mContent.video.content_paid_type = mContent.content_paid_type;
            if (mContent.video.poster_originals != null) {
                mContent.poster = mContent.video.poster_originals.path;
                mContent.processPoster();
            }
            mContent.episode = mContent.video.episode;
        } else {
            mContent.complation = Complation.createFromJson(content, Complation.class);
            // Guards against a missing or empty thumbnails array and a null first element; in
            // those cases poster keeps its previous value.
            if (mContent.complation.thumbnails != null && mContent.complation.thumbnails.length > 0
                    && mContent.complation.thumbnails[0] != null) {
                mContent.poster = mContent.complation.thumbnails[0].path;
                mContent.processPoster();
            }
        }

        // The value is read as a string and then parsed, so both 42 and "42" give 42; non-integer
        // text such as "4.5" resets watch_time to 0 instead of throwing.
        if (content.has(WATCH_TIME) && !content.isNull(WATCH_TIME)) {
            try {
                mContent.watch_time = Integer.parseInt(content.getString(WATCH_TIME));
            } catch (Exception e) {
                mContent.watch_time = 0;
            }
        }

        if (content.has(DURATION_MINUTES) && !content.isNull(DURATION_MINUTES))
            mContent.duration_minutes = content.getInt(DURATION_MINUTES);

        if (content.has("ivi_id") && !content.isNull("ivi_id"))
            mContent.ivi_id = content.getInt("ivi_id");

        // Only the first element of the branding array is used, and an empty array leaves branding
        // unchanged.
        if (content.has(BRANDING) && !content.isNull(BRANDING)) {
            JSONArray arr = content.getJSONArray(BRANDING);
            if (arr.length() > 0) {
                mContent.branding = Branding.createFromJson(arr.getJSONObject(0), Branding.class);
            }
        }

        if (content.has(HD_AVAILABLE) && !content.isNull(HD_AVAILABLE)) {
            mContent.hd_available = content.getBoolean(HD_AVAILABLE);
        }
    }

    /**
     * Parser and output formatter for watch_date, both using the Russian locale so month names
     * come out in Russian.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
    public static SimpleDateFormat formatOut = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));

    /**
     * Poster suffix cached across all instances after the first lookup; it stays null until a
     * poster is first processed.
     */
    public static String suffix = null;

    /**
     * Appends the suffix to a non-empty poster, so it must run only once per poster assignment or
     * the suffix would be appended twice. The first lookup needs Presenter.getInst() to hold an
     * application context, because the suffix comes from resources. A null resource string is
     * stored as "", which fails the length check and triggers another lookup next time.
     */
    private void processPoster() {
        if (poster == null || poster.length() == 0)
            return;
        if (suffix == null || suffix.length() == 0) {
            suffix = Presenter.getInst().getApplicationContext().getString(FrameworkResources.R.string.poster_suffix);
            suffix = (suffix == null ? "" : suffix);
        }
        poster += suffix;
    }

    public static enum PaidType {
        PAID, NONPAID, ALL, BLOCKBASTERS, SUBSCRIPTIONS
    }

    public int id;
    public String hru;
    public String title;
    public String description;

    public Video video;

    /**
     * JSON keys read by fillContentInfo; SBOR maps to the gross_world_million key.
     */
    public static final String WATCH_DATE = "watch_date";
    public static final String SBOR = "gross_world_million";
    public static final String BUDGET = "budget_million";
    public static final String EPISODE = "episode";
    public static final String SEASON = "season";
    public static final String COMPILATION = "compilation";
    public static final String BRANDING = "branding";
    public static final String PRODUCTS = "products";
    public static final String HRU = "hru";
    public static final String HD_AVAILABLE = "hd_available";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String KIND = "kind";
    public static final String DURATION_MINUTES = "duration_minutes";
    public static final String YEAR = "year";
    public static final String IVI_RATING_10 = "ivi_rating_10";
    public static final String IMDB_RATING = "imdb_rating";
    public static final String KP_RATING = "kp_rating";
    public static final String IVI_RATING = "ivi_rating_10";
    public static final String WINS = "wins";
    public static final String RACES = "races";
    public static final String WATCH_TIME = "watch_time";
    public static final String UNAVALIBLE = "unavailable_on_current_subsite";
    public static final String ADDITIONAL_DATA = "additional_data";
    public static final String CONTENT_PAID_TYPE = "content_paid_type";

    public String getNormalizedRatingKp() {
        // All four rating getters format through Video.normalizeFloat, so they render numbers the
        // same way.
        return Video.normalizeFloat(kp_rating);
    }

    public String getNormalizedRatingImdb() {
        return Video.normalizeFloat(imdb_rating);
    }

    public String getNormalizedRatingIvi() {
        return Video.normalizeFloat(ivi_rating);
    }

    public String getNormalizedRatingIvi10() {
        return Video.normalizeFloat(ivi_rating_10);
    }

    /**
     * Only AVOD counts as free, so SVOD, TVOD or any other string returns false. content_paid_type
     * must be non-null here; that holds for the default but depends on what JSON or a parcel
     * supplied.
     */
    public boolean isFree() {
        return content_paid_type.equals(PAID_TYPE_AVOD);
    }

    /**
     * Assigns from obj into mContent field by field. Arrays and nested objects are shared, not
     * cloned, so a change to products or seasons through one instance shows through the other.
     * Fields not assigned here keep mContent's own values.
     */
    public static void copy(ShortContentInfo mContent, ShortContentInfo obj) {
        mContent.products = obj.products;
        mContent.content_paid_type = obj.content_paid_type;
        mContent.unavailable_on_current_subsite = obj.unavailable_on_current_subsite;
        mContent.hru = obj.hru;
        mContent.watch_date = obj.watch_date;
        mContent.episode = obj.episode;
        mContent.season = obj.season;
        mContent.compilation = obj.compilation;
        mContent.gross_world_million = obj.gross_world_million;
        mContent.budget_million = obj.budget_million;
        mContent.wins = obj.wins;
        mContent.races = obj.races;
        mContent.id = obj.id;
        mContent.title = obj.title;
        mContent.titleString = obj.titleString;
        mContent.description = obj.description;
        mContent.isVideo = obj.isVideo;
        mContent.year = obj.year;
        mContent.video = obj.video;
        mContent.complation = obj.complation;
        mContent.seasons = obj.seasons;
        mContent.seasons_count = obj.seasons_count;
        mContent.total_contents = obj.total_contents;
        mContent.watch_time = obj.watch_time;
        mContent.duration_minutes = obj.duration_minutes;
        mContent.ivi_id = obj.ivi_id;
        mContent.poster = obj.poster;
        mContent.kp_rating = obj.kp_rating;
        mContent.imdb_rating = obj.imdb_rating;
        mContent.ivi_rating = obj.ivi_rating;
        mContent.video = obj.video;
        mContent.branding = obj.branding;
        // Resets the loaded season to the first listed season, so seasons {3, 4} gives
        // currentLoadSeason 3; with null or empty seasons the previous value stays.
        if (mContent.seasons != null && mContent.seasons.length > 0)
            mContent.currentLoadSeason = mContent.seasons[0];
    }
}
