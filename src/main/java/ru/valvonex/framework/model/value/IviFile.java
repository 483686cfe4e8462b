/*
 * Represents one video file by URL and content format, plus a local-storage flag and an optional
 * session id. It implements Parcelable directly rather than extending GrandValue. Its CREATOR is
 * still a GrandValue.BaseCreator, so it can also be built from JSON. JSON supplies only url and
 * content_format, while the Parcel form also carries sessionId and isLocalStorage. The string
 * constants list format names: MP4 and HLS variants, bare quality labels and thumbnail sizes.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;

/** {@hide} */
public class IviFile implements Parcelable {

    public static final String CONTENT_FORMAT = "content_format";
    public static final String URL = "url";

    public static final String MP4_HD1080 = "MP4-HD1080";
    public static final String MP4_HD720 = "MP4-HD720";
    public static final String MP4_HI = "MP4-hi";
    public static final String MP4_LO = "MP4-lo";
    public static final String MP4_LOW_MOBILE = "MP4-low-mobile";
    public static final String MP4_MOBILE = "MP4-mobile";
    public static final String MP4_SHQ = "MP4-SHQ";

    public static final String HLS_VCAS_HD1080 = "HLS-VCAS-HD1080";
    public static final String HLS_VCAS_HD720 = "HLS-VCAS-HD720";
    public static final String HLS_VCAS_HI = "HLS-VCAS-hi";
    public static final String HLS_VCAS_LO = "HLS-VCAS-lo";
    public static final String HLS_VCAS_LOW_MOBILE = "HLS-VCAS-low-mobile";
    public static final String HLS_VCAS_MOBILE = "HLS-VCAS-mobile";
    public static final String HLS_VCAS_SHQ = "HLS-VCAS-SHQ";

    public static final String SHQ = "SHQ";
    public static final String HI = "hi";
    public static final String LO = "lo";
    public static final String LOW_MOBILE = "low-mobile";
    public static final String MOBILE = "mobile";
    public static final String HD1080 = "HD1080";
    public static final String HD720 = "HD720";


    public static final String THUMB_160 = "Thumb-160";
    public static final String THUMB_640X480 = "Thumb-640x480";
    public static final String THUMB_120X90 = "Thumb-120x90";

    /** Url файла  */
    public String url;

    /** Формат контента. */
    public String content_format;

    /**
     * Travels through Parcels as an int, 1 for true and 0 for false; JSON never sets it.
     */
    public boolean isLocalStorage = false;
    
    /**
     * Null until generateSession runs, unless the Parcel constructor fills it.
     */
    public String sessionId;

    /**
     * Создает пустой обьект IviFile.
     */
    public IviFile() {
    }

    /** {@hide} **/
    public IviFile(JSONObject jObj) {
        // optString returns an empty string rather than null for a missing key, so both fields are
        // non-null after this constructor.
        url = jObj.optString(URL);
        content_format = jObj.optString(CONTENT_FORMAT);
    }

    public IviFile(Parcel in) {
        url = in.readString();
        content_format = in.readString();
        sessionId = in.readString();
        // Any stored value other than 1 reads back as false.
        isLocalStorage = in.readInt() == 1;
    }

    public static final GrandValue.BaseCreator<IviFile> CREATOR = new GrandValue.BaseCreator<IviFile>() {
        public IviFile createFromParcel(Parcel in) {
            return new IviFile(in);
        }

        public IviFile[] newArray(int size) {
            return new IviFile[size];
        }

        @Override
        public IviFile createFromJson(JSONObject json) {
            return new IviFile(json);
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(content_format);
        dest.writeString(sessionId);
        dest.writeInt(isLocalStorage ? 1 : 0);
    }


    /**
     * Replaces any earlier session id with a new random UUID string and returns it, so repeated
     * calls give different values.
     */
    public String generateSession() {
		sessionId = UUID.randomUUID().toString();
		return sessionId;
	}
}
