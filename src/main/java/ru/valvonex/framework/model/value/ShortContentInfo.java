/*
 * Holds a short description of a catalogue item, either a single video or a compilation, built
 * from a JSON object, from a Video or from a Parcel. The JSON constructor lets the base class
 * parse first, then picks the video or compilation branch from kind, derives the poster, trims the
 * money strings and formats the watch date. writeToParcel and the Parcel constructor must handle
 * fields in exactly the same order. toJSON merges the compilation's JSON into the same object, so
 * the JSON constructor can read it back. Equality, hashing and ordering all use id alone.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.Presenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.FrameworkResources;
import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class ShortContentInfo extends BaseContentInfo implements Comparable<ShortContentInfo> {
    public static final String IS_FAVORITE = "is_favorite";
    public static final int DEFAULT_COMPILATION = -1;
    public static final String IVI_ID = "ivi_id";
    public static final String IVI_RATING = "ivi_rating_10";
    public static final String IVI_RATING_10 = "ivi_rating_10";
    public static final String KP_RATING = "kp_rating";
    public static final String IMDB_RATING = "imdb_rating";
    public static final String SEASONS = "seasons";
    public static final String SEASONS_COUNT = "seasons_count";
    public static final String TOTAL_CONTENTS = "total_contents";
    public static final String WINS = "wins";
    public static final String RACES = "races";
    public static final String BUDGET = "budget_million";
    public static final String SBOR = "gross_world_million";
    public static final String WATCH_DATE = "watch_date";
    public static final String COMPILATION = "compilation";
    public static final String SEASON = "season";
    public static final String EPISODE = "episode";
    public static final String UNAVALIBLE = "unavailable_on_current_subsite";
    public static final String HD_AVAILABLE = "hd_available";
    public static final String PRODUCTS = "products";
    public static final String BRANDING = "branding";
    public static final String YEARS = "years";
    public static final String GENRES = "genres";
    public static final String RESTRICT = "restrict";
    public static final String COUNTRY = "country";
    public static final String HRU = "hru";
    public static final String COMPILATION_TITLE = "compilation_title";
    public final static String ALLOW_DOWNLOAD = "allow_download";
    public static final String CATEGORIES = "categories";
    public static final String ADDITIONAL_DATA = "additional_data";
    public static final String SEASON_CONTENT_TOTAL = "seasons_content_total";


    /**
     * Poster and thumbnail suffix, loaded from the application's string resources by
     * getDefaultSuffix and then shared by every instance; it is loaded again whenever it is null
     * or empty.
     */
    public static  String suffix = null;
    /**
     * Parses watch_date after its 'T' separator has been replaced with a space; formatOut then
     * writes the same moment as day, full month name and year in Russian. Both are static and
     * shared by all instances.
     */
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
    public static SimpleDateFormat formatOut = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"));

    public String[] content_paid_types;
    public boolean unavailable_on_current_subsite = false;
    public boolean hd_available = false;
    public boolean allow_download;
    public boolean inQueue = false;
    public String hru;
    public int ivi_id = 0;
    public float ivi_rating = 0;
    public float kp_rating = 0;
    public float imdb_rating = 0;
    public float ivi_rating_10 = 0;
    public int[] categories;
    /**
     * The JSON constructor replaces this default: optInt yields 0 when the restrict key is
     * missing, so -1 survives only on objects made by the other constructors; country below
     * behaves the same way.
     */
    public int restrict = -1;
    public int[] years;
    public int[] genres;
    public int country = -1;
    public int wins = 0;
    public int races = 0;
    public String budget_million = null;
    public String gross_world_million = null;
    public int compilation = -1;
    public String compilation_title = null;
    public int season = 0;
    public int[] seasons;
    public int seasons_count = 0;
    public int total_contents = 0;
    public int episode = 0;
    /**
     * Not read from or written to JSON; these three travel only through the parcel, and copy sets
     * currentLoadSeason to the first entry of seasons.
     */
    public int currentStartSerial = -1;
    public int countSerialsLoad = 40;
    public int currentLoadSeason = 0;

    public Complation complation;
    public Product[] products = null;
    public Branding[] brandingArray = null;
    /**
     * First element of brandingArray, picked in the JSON constructor; only this single element,
     * not the array, is written to a parcel.
     */
    public Branding branding = null;

    public SeasonContentTotal seasons_content_total;

    public MovieRecomendationInfo recommendationInfo;
    public String watch_date = null;
    public String watch_date_formated = null;
    public boolean isPurchased = false;
    public String titleString = "";
    public String poster;

    public boolean isFavorite = false;
    public AdditionalDataInfo[] additional_data;
    public ShortContentInfo() {
    }


    /**
     * super(obj) runs first, and the branch below reads the inherited kind, isVideo and
     * content_paid_type after it.
     */
    public ShortContentInfo(JSONObject obj) {
        super(obj);
        this.hru = obj.optString(HRU, null);
        this.ivi_id = obj.optInt(IVI_ID);
        // IVI_RATING and IVI_RATING_10 hold the same key, so ivi_rating and ivi_rating_10 receive
        // the same value here.
        this.ivi_rating = (float)obj.optDouble(IVI_RATING_10, 0);
        this.ivi_rating_10 = (float)obj.optDouble(IVI_RATING_10, 0);
        this.kp_rating = (float)obj.optDouble(KP_RATING, 0);
        this.imdb_rating = (float)obj.optDouble(IMDB_RATING, 0);
        this.races = obj.optInt(RACES);
        this.wins = obj.optInt(WINS);
        this.budget_million = jsonOptString(obj, BUDGET);
        this.gross_world_million = jsonOptString(obj, SBOR);
        this.compilation_title = jsonOptString(obj, COMPILATION_TITLE);
        this.watch_date = jsonOptString(obj, WATCH_DATE);
        this.compilation = obj.optInt(COMPILATION, DEFAULT_COMPILATION);
        this.season = obj.optInt(SEASON, 0);
        this.episode = obj.optInt(EPISODE,0);
        this.unavailable_on_current_subsite = obj.optBoolean(UNAVALIBLE);
        this.hd_available = obj.optBoolean(HD_AVAILABLE);
        this.allow_download = obj.optBoolean(ALLOW_DOWNLOAD);
        this.categories = jsonGetIntArray(obj, CATEGORIES);
        this.restrict = obj.optInt(RESTRICT);
        this.years = jsonGetIntArray(obj, YEARS);
        this.genres = jsonGetIntArray(obj, GENRES);
        this.country = obj.optInt(COUNTRY);
        this.total_contents = obj.optInt(TOTAL_CONTENTS);
        this.seasons_count = obj.optInt(SEASONS_COUNT);
        this.seasons = jsonGetIntArray(obj, SEASONS);
        this.products = jsonGetTypedArray(obj, PRODUCTS, Product.CREATOR);
        this.brandingArray = jsonGetTypedArray(obj, BRANDING, Branding.CREATOR);
        this.additional_data = jsonGetTypedArray(obj, ADDITIONAL_DATA, AdditionalDataInfo.CREATOR);
        // A kind of -1 leaves isVideo as it was; any other kind sets it, with 1 meaning video.
        if (kind != -1) {
            isVideo = kind == 1;
        }
        // For a video, the same JSON object feeds a Video, whose poster_originals give the poster
        // and whose episode overwrites the value read above; otherwise a Complation is built from
        // it, and its first thumbnail path plus the suffix becomes the poster.
        if (isVideo) {
            video = new Video(obj);
            video.content_paid_type = this.content_paid_type;
            poster = getPoster();
            episode = video.episode;
        } else {
            complation = new Complation(obj);
            fillFromComplation(complation);
        }

        // Drops the last two characters of the money strings, so "150.0" becomes "150"; strings of
        // two characters or fewer are kept as they are.
        if (budget_million != null && budget_million.length() > 2) {
            budget_million = budget_million.substring(0, budget_million.length() - 2);
        }

        if (gross_world_million != null && gross_world_million.length() > 2) {
            gross_world_million = gross_world_million
                    .substring(0, gross_world_million.length() - 2);
        }

        // The 'T' is replaced so the value matches the "yyyy-MM-dd HH:mm:ss" pattern of format; on
        // a parse failure the error is logged, watch_date_formated stays null and watch_date keeps
        // the replaced text.
        if (watch_date != null) {
            watch_date = watch_date.replace('T', ' ');
            try {
                Date d = format.parse(watch_date);
                watch_date_formated = formatOut.format(d);
            } catch (ParseException e) {
                L.ee(e);
            }
        }
        if ((brandingArray != null) && (brandingArray.length != 0)) {
            branding = brandingArray[0];
        }
        // Built unconditionally from the same JSON object, so this field is never null after this
        // constructor.
        seasons_content_total = new SeasonContentTotal(obj);
    }

    /**
     * Copies only the fields a Video carries and sets needreload, which the JSON constructor does
     * not set.
     */
    public ShortContentInfo(Video n) {
        id = n.id;
        title = n.title;
        description = n.description;
        isVideo = n.isVideo;
        ivi_rating = n.ivi_rating;
        kp_rating = n.kp_rating;
        imdb_rating = n.imdb_rating;
        video = n;
        poster = getPoster();
        titleString = n.titleString;
        episode = n.episode;
        duration_minutes = n.duration_minutes;
        compilation = n.compilation;
        this.content_paid_type = n.content_paid_type;
        needreload = true;

        video = n;
    }




    /**
     * Returns the first additional data entry whose type is "trailer", or null when there is no
     * additional data or no entry matches.
     */
    public AdditionalDataInfo getTrailer() {
        if (additional_data != null) {
            for (AdditionalDataInfo info : additional_data) {
                if (info.type.equals("trailer")) {
                    return info;
                }
            }
        }
        return null;
    }

    public boolean isBlockbuster() {
        return isEst() || isTvod();
    }

    /**
     * Price of the cheapest product; a 0 result can also mean that the products array is null or
     * empty.
     */
    public int getMinPrice() {
        Product minPriceProduct = getCheapestProduct();
        return minPriceProduct != null ? minPriceProduct.product_price : 0;
    }

    /**
     * Null when there is no video or the video has no poster_originals.
     */
    public String getPosterOriginal() {
        return video != null && video.poster_originals != null ? video.poster_originals.path : null;
    }

    /**
     * Returns the video's poster with the default suffix, or null if there is no poster.
     */
    public String getPoster() {
        return getPoster(getDefaultSuffix());
    }

    /**
     * Appends the suffix to the original poster path; a null path stays null rather than becoming
     * "null" plus the suffix.
     */
    public String getPoster(String posterSuffix) {
        String poster =  getPosterOriginal();
        return poster == null ? null : poster + posterSuffix;
    }

    /**
     * Reads the suffix through the Presenter singleton's application context, so the first call
     * needs that presenter to be set up; the result is cached in the static suffix.
     */
    private String getDefaultSuffix() {
        if (TextUtils.isEmpty(suffix)){
            suffix = Presenter.getInst().getApplicationContext().getString(FrameworkResources.R.string.poster_suffix);
        }
        return suffix;
    }

    /**
     * Path of the compilation's first thumbnail; null when there is no compilation, its thumbnails
     * are empty, or the first entry is null.
     */
    public String getThumbOriginal() {
        String thumbnail = null;
        if (complation != null && !ArrayUtils.isEmpty(complation.thumbnails)) {
            Image image = complation.thumbnails[0];
            if (image != null) {
                thumbnail = image.path;
            }
        }
        return thumbnail;
    }

    public String getThumb() {
        return getThumb(getDefaultSuffix());
    }

    public String getThumb(String posterSuffix) {
        String thumb = getThumbOriginal();
        return thumb == null ? null : thumb + posterSuffix;
    }


    /**
     * Stores the compilation and recomputes poster from its thumbnail, replacing any poster set
     * earlier.
     */
    public void fillFromComplation(Complation comp) {
        this.complation = comp;
        poster = getThumb();
    }

	/**
	 * Writes after the base class's data, in an order that the Parcel constructor reads back field
	 * by field; adding, removing or reordering a write here without the same change there shifts
	 * every later read. brandingArray is not written, only branding.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
        dest.writeInt(ivi_id);
        dest.writeInt(seasons_count);
        dest.writeInt(total_contents);
        dest.writeInt(currentStartSerial);
        dest.writeInt(countSerialsLoad);
        dest.writeInt(currentLoadSeason);
        dest.writeInt(wins);
        dest.writeInt(races);
        dest.writeInt(compilation);
        dest.writeInt(season);
        dest.writeInt(episode);
        dest.writeInt(country);
        dest.writeInt(restrict);
        dest.writeFloat(ivi_rating);
        dest.writeFloat(kp_rating);
        dest.writeFloat(imdb_rating);
        dest.writeFloat(ivi_rating_10);
        dest.writeString(hru);
        dest.writeString(poster);
        dest.writeString(titleString);
        dest.writeString(budget_million);
        dest.writeString(gross_world_million);
        dest.writeString(watch_date);
        dest.writeString(watch_date_formated);
        dest.writeString(compilation_title);
        writeBoolean(dest, unavailable_on_current_subsite);
        writeBoolean(dest, hd_available);
        writeBoolean(dest, inQueue);
        writeBoolean(dest, allow_download);
        dest.writeIntArray(seasons);
        dest.writeIntArray(genres);
        dest.writeIntArray(years);
        dest.writeIntArray(categories);
        dest.writeParcelable(complation, 0);
        dest.writeParcelable(recommendationInfo, 0);
        dest.writeParcelable(branding, 0);
        dest.writeTypedArray(products, 0);
        dest.writeTypedArray(additional_data, 0);
        dest.writeParcelable(seasons_content_total, 0);
        writeBoolean(dest, isFavorite);
	}

	/**
	 * Mirror of writeToParcel: each read must stay at the same position as its matching write.
	 */
	public ShortContentInfo(Parcel source) {
		super(source);
        ivi_id = source.readInt();
        seasons_count = source.readInt();
        total_contents = source.readInt();
        currentStartSerial = source.readInt();
        countSerialsLoad = source.readInt();
        currentLoadSeason = source.readInt();
        wins = source.readInt();
        races = source.readInt();
        compilation = source.readInt();
        season = source.readInt();
        episode = source.readInt();
        country = source.readInt();
        restrict = source.readInt();
        ivi_rating = source.readFloat();
        kp_rating = source.readFloat();
        imdb_rating = source.readFloat();
        ivi_rating_10 = source.readFloat();
        hru = source.readString();
        poster = source.readString();
        titleString = source.readString();
        budget_million = source.readString();
        gross_world_million = source.readString();
        watch_date = source.readString();
        watch_date_formated = source.readString();
        compilation_title = source.readString();
        unavailable_on_current_subsite = readBoolean(source);
        hd_available = readBoolean(source);
        inQueue = readBoolean(source);
        allow_download = readBoolean(source);
        seasons = source.createIntArray();
        genres = source.createIntArray();
        years = source.createIntArray();
        categories = source.createIntArray();
        complation = source.readParcelable(Complation.class.getClassLoader());
        recommendationInfo = source.readParcelable(RecomendationInfo.class.getClassLoader());
        branding = source.readParcelable(Branding.class.getClassLoader());
        products = source.createTypedArray(Product.CREATOR);
        additional_data = source.createTypedArray(AdditionalDataInfo.CREATOR);
        seasons_content_total = source.readParcelable(SeasonContentTotal.class.getClassLoader());
        isFavorite = readBoolean(source);
	}


    /**
     * Writes the fields under the keys the JSON constructor reads, so the result can be fed back
     * to it; the compilation's own keys are merged into the top level because the constructor
     * builds the Complation from that same object.
     */
    @Override
	public JSONObject toJSON() throws JSONException {
		JSONObject obj = super.toJSON();
        obj.put(HRU, hru);
        obj.put(IVI_ID, ivi_id);
        obj.put(IVI_RATING, ivi_rating);
        obj.put(IVI_RATING_10, ivi_rating_10);
        obj.put(KP_RATING, kp_rating);
        obj.put(IMDB_RATING, imdb_rating);

        obj.put(RACES, races);
        obj.put(WINS, wins);
        obj.put(BUDGET, budget_million);
        obj.put(SBOR, gross_world_million);
        obj.put(COMPILATION_TITLE, compilation_title);
        obj.put(WATCH_DATE, watch_date);

        obj.put(COMPILATION, compilation);
        obj.put(SEASON, season);
        obj.put(EPISODE, episode);

        obj.put(UNAVALIBLE, unavailable_on_current_subsite);
        obj.put(HD_AVAILABLE, hd_available);
        obj.put(ALLOW_DOWNLOAD, allow_download);
        obj.put(CATEGORIES, toJsonArray(categories));
        obj.put(EPISODE, episode);
        obj.put(RESTRICT, restrict);
        obj.put(YEARS, toJsonArray(years));
        obj.put(GENRES, toJsonArray(genres));
        obj.put(COUNTRY, country);

        obj.put(TOTAL_CONTENTS, total_contents);
        obj.put(SEASONS_COUNT, seasons_count);
        obj.put(SEASONS, toJsonArray(seasons));

        obj.put(PRODUCTS, toJsonArray(products));
        obj.put(BRANDING, toJsonArray(brandingArray));

        obj.put(ADDITIONAL_DATA, toJsonArray(additional_data));

        if (complation != null) {
            appendJsonObject(obj, complation.toJSON());
        }


        // The JSON constructor above does not read this key; isFavorite is restored only from a
        // parcel.
        obj.put(IS_FAVORITE, isFavorite);

		return obj;
	}

    public static enum PaidType {
        PAID, NONPAID, ALL, BLOCKBASTERS, SUBSCRIPTIONS
    }

    /**
     * Formatting of each rating is delegated to Video.normalizeFloat.
     */
    public String getNormalizedRatingKp() {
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
     * Wraps the trimmed money string with a dollar sign and the Russian abbreviation for million,
     * so "150" becomes "$150 млн"; null stays null.
     */
    public String getSbors() {
        return gross_world_million == null ? null : "$" + gross_world_million + " млн";
    }

    public String getBudget() {
        return budget_million == null ? null : "$" + budget_million + " млн";
    }

    /**
     * Items are equal when their ids match, whatever their other fields hold; hashCode returns id,
     * so the two stay consistent in hash collections.
     */
    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof ShortContentInfo && ((ShortContentInfo)o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Orders by ascending id: with this.id 3 and the other's id 5 it returns -1, with equal ids 0,
     * otherwise 1, which agrees with equals.
     */
    @Override
    public int compareTo(ShortContentInfo shortContentInfo) {
        return shortContentInfo.id >= this.id ? (shortContentInfo.id == this.id ? 0 : -1) : 1;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * First product, or null when products is null or empty.
     */
    public Product getProduct() {
        return ArrayUtils.isEmpty(products) ? null : products[0];
    }

    /**
     * First product whose product_type equals the given type, or null when none matches.
     */
    public Product getProduct(String productType) {
        for (Product product : products) {
            if (product.product_type.equals(productType)) {
                return product;
            }
        }
        return null;
    }

    /**
     * Scans all products and keeps the one with the lowest product_price; on a tie the earlier
     * product stays, because only a strictly lower price replaces it.
     */
    public Product getCheapestProduct() {
        Product result = null;
        if (!ArrayUtils.isEmpty(products)) {
            result = products[0];
            for (Product product : products) {
                if (product.product_price < result.product_price) {
                    result = product;
                }
            }
        }
        return result;
    }

    /**
     * Factory that rebuilds instances from a parcel or from JSON by delegating to the matching
     * constructors.
     */
    public static final GrandValue.BaseCreator<ShortContentInfo> CREATOR = new BaseCreator<ShortContentInfo>() {
        @Override
        public ShortContentInfo createFromParcel(Parcel source) {
            return new ShortContentInfo(source);
        }

        @Override
        public ShortContentInfo[] newArray(int size) {
            return new ShortContentInfo[size];
        }

        @Override
        public ShortContentInfo createFromJson(JSONObject json) {
            return new ShortContentInfo(json);
        }
    };

    /**
     * Copies a chosen set of fields from src into dst by plain assignment, so arrays and nested
     * objects such as products, video and complation end up shared by both instances, not
     * duplicated. Fields such as genres, years and isFavorite are left untouched in dst.
     */
    public static void copy(ShortContentInfo dst, final ShortContentInfo src) {

        dst.products = src.products;
        dst.content_paid_type = src.content_paid_type;
        dst.unavailable_on_current_subsite = src.unavailable_on_current_subsite;
        dst.hru = src.hru;
        dst.watch_date = src.watch_date;
        dst.watch_date_formated = src.watch_date_formated;
        dst.episode = src.episode;
        dst.season = src.season;
        dst.compilation = src.compilation;
        dst.gross_world_million = src.gross_world_million;
        dst.budget_million = src.budget_million;
        dst.wins = src.wins;
        dst.races = src.races;
        dst.id = src.id;
        dst.title = src.title;
        dst.titleString = src.titleString;
        dst.description = src.description;
        dst.isVideo = src.isVideo;
        dst.year = src.year;
        dst.video = src.video;
        dst.complation = src.complation;
        dst.seasons = src.seasons;
        dst.seasons_count = src.seasons_count;
        dst.total_contents = src.total_contents;
        dst.watch_time = src.watch_time;
        dst.duration_minutes = src.duration_minutes;
        dst.ivi_id = src.ivi_id;
        dst.poster = src.poster;
        dst.kp_rating = src.kp_rating;
        dst.imdb_rating = src.imdb_rating;
        dst.ivi_rating = src.ivi_rating;
        dst.video = src.video;
        dst.branding = src.branding;
        dst.recommendationInfo = src.recommendationInfo;
        dst.restrict = src.restrict;
        dst.compilation_title = src.compilation_title;
        // Points currentLoadSeason at the first listed season; with no seasons, dst keeps its
        // previous value.
        if (dst.seasons != null && dst.seasons.length > 0) {
            dst.currentLoadSeason = dst.seasons[0];
        }
        dst.seasons_content_total = src.seasons_content_total;
    }
}
