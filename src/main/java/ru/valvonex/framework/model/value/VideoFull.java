/*
 * Holds the playback details of one video: titles, related id lists, tracking ids, ad limits,
 * credits timing and the file and preview lists. It is built from a JSONObject or a Parcel, and
 * writeToParcel writes the fields in the same order the Parcel constructor reads them. The files
 * and preview arrays are converted through IviFile.CREATOR in both the JSON and Parcel paths.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class VideoFull extends GrandValue {

    /**
     * JSON key names; the JSON constructor uses the same literal strings instead of these
     * constants, so both must change together.
     */
    public static final String CATEGORY_IDS = "category_ids";
    public static final String COMPILATION = "compilation";
    public static final String COMPILATION_ID = "compilation_id";
    public static final String COPYRIGHT_OVERLAY = "copyright_overlay";
    public static final String CREDITS_BEGIN_TIME = "credits_begin_time";
    public static final String DURATION = "duration";
    public static final String FILES = "files";
    public static final String GENRY_IDS = "genry_ids";
    public static final String GOOGLE_ANALYTICS_ID = "google_analytics_id";
    public static final String MAX_PAUSEROLLS = "max_pauserolls";
    public static final String MIDROLL = "midroll";
    public static final String PERCENT_TO_MARK = "percent_to_mark";
    public static final String PREVIEW = "preview";
    public static final String SHARING_DISABLE = "sharing_disabled";
    public static final String TITLE = "title";
    public static final String TNS_ID = "tns_id";

    @Value(key = "title")
    public String title = null;
    @Value(key = "compilation")
    public String compilation = null;
    @Value(key = "sharing_disabled")
    public boolean sharing_disabled = false;
    @Value(key = "genry_ids")
    public int[] genry_ids = null;
    @Value(key = "category_ids")
    public int[] category_ids = null;
    @Value(key = "midroll")
    public int[] midroll = null;
    @Value(key = "google_analytics_id")
    public String google_analytics_id = null;
    @Value(key = "tns_id")
    public String tns_id = null;
    @Value(key = "copyright_overlay")
    public String copyright_overlay = null;
    @Value(key = "percent_to_mark")
    public float percent_to_mark = 0f;
    @Value(key = "credits_begin_time")
    public int credits_begin_time = 0;
    /**
     * The -1 default only holds for the no-argument constructor; the JSON constructor's optInt
     * without a fallback turns a missing key into 0.
     */
    @Value(key = "max_pauserolls")
    public int max_pauserolls = -1;
    @Value(key = "duration")
    public int duration = 0;
    @Value(key = "files")
    public IviFile[] files = null;
    @Value(key = "preview")
    public IviFile[] preview = null;
    /**
     * compilation_id has no initialiser, so it is 0 until set from JSON or a Parcel.
     */
    @Value(key = "compilation_id")
    public int compilation_id;

    public VideoFull() {
        super();
    }

    /**
     * The read order must match writeToParcel field for field; a mismatch shifts every later
     * value.
     */
    public VideoFull(Parcel parcel) {
        super();
        title = parcel.readString();
        compilation = parcel.readString();
        compilation_id = parcel.readInt();
        sharing_disabled = readBoolean(parcel);
        genry_ids = parcel.createIntArray();
        category_ids = parcel.createIntArray();
        midroll = parcel.createIntArray();
        google_analytics_id = parcel.readString();
        tns_id = parcel.readString();
        copyright_overlay = parcel.readString();
        percent_to_mark = parcel.readFloat();
        credits_begin_time = parcel.readInt();
        max_pauserolls = parcel.readInt();
        duration = parcel.readInt();
        // createTypedArray pairs with writeTypedArray and rebuilds each element through
        // IviFile.CREATOR.
        files = parcel.createTypedArray(IviFile.CREATOR);
        preview = parcel.createTypedArray(IviFile.CREATOR);
    }

    public VideoFull(JSONObject object) {
        super();
        title = jsonOptString(object, "title");
        compilation = jsonOptString(object, "compilation");
        compilation_id = object.optInt("compilation_id");
        sharing_disabled = object.optBoolean("sharing_disabled");
        genry_ids = jsonGetIntArray(object, "genry_ids");
        category_ids = jsonGetIntArray(object, "category_ids");
        midroll = jsonGetIntArray(object, "midroll");
        google_analytics_id = jsonOptString(object, "google_analytics_id");
        tns_id = jsonOptString(object, "tns_id");
        copyright_overlay = jsonOptString(object, "copyright_overlay");
        // optDouble with no fallback yields NaN when the key is missing or not numeric, so
        // percent_to_mark becomes Float.NaN rather than 0.
        percent_to_mark = (float)object.optDouble("percent_to_mark");
        credits_begin_time = object.optInt("credits_begin_time");
        // A missing max_pauserolls becomes 0 here, not the -1 field default.
        max_pauserolls = object.optInt("max_pauserolls");
        duration = object.optInt("duration");
        // The file lists are converted with IviFile.CREATOR, the same creator the Parcel path
        // uses.
        files = jsonGetTypedArray(object, "files", IviFile.CREATOR);
        preview = jsonGetTypedArray(object, "preview", IviFile.CREATOR);
    }

    /**
     * Lets generic code build a VideoFull from JSON or from a Parcel through the matching
     * constructor.
     */
    public static final BaseCreator<VideoFull> CREATOR = new BaseCreator<VideoFull>() {
        @Override
        public VideoFull createFromJson(JSONObject json) {
            return new VideoFull(json);
        }

        @Override
        public VideoFull createFromParcel(Parcel source) {
            return new VideoFull(source);
        }

        @Override
        public VideoFull[] newArray(int size) {
            return new VideoFull[size];
        }
    };

    /**
     * The order here is the contract with the Parcel constructor: strings, compilation_id, the
     * boolean, the three int arrays, the three strings, the float, the three ints, then the two
     * typed arrays.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(compilation);
        dest.writeInt(compilation_id);
        writeBoolean(dest, sharing_disabled);
        dest.writeIntArray(genry_ids);
        dest.writeIntArray(category_ids);
        dest.writeIntArray(midroll);
        dest.writeString(google_analytics_id);
        dest.writeString(tns_id);
        dest.writeString(copyright_overlay);
        dest.writeFloat(percent_to_mark);
        dest.writeInt(credits_begin_time);
        dest.writeInt(max_pauserolls);
        dest.writeInt(duration);
        dest.writeTypedArray(files, flags);
        dest.writeTypedArray(preview, flags);
    }
}
