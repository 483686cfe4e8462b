/*
 * Content item model built from JSON or a Parcel and written back to both, holding id, title,
 * description, year, duration, watch time, paid type and the associated Video objects. The paid
 * type string decides the isFree, isTvod, isSvod and isEst checks.
 */
package ru.valvonex.framework.model;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.value.Video;

public class BaseContentInfo extends GrandValue implements IContent {
    /**
     * Factory for Parcel arrays and instances and for JSON construction; each path calls the
     * matching constructor.
     */
    public static final BaseCreator<BaseContentInfo> CREATOR = new BaseCreator<BaseContentInfo>() {
        @Override
        public BaseContentInfo createFromParcel(Parcel source) {
            return new BaseContentInfo(source);
        }

        @Override
        public BaseContentInfo[] newArray(int size) {
            return new BaseContentInfo[size];
        }

        @Override
        public BaseContentInfo createFromJson(JSONObject jsonObject) {
            return new BaseContentInfo(jsonObject);
        }
    };
    public static final int ERO_GENRE_ID = 169;
    public static final int KIND_VIDEO = 1;
    public static final int KIND_COMPILATION = 2;
    public static final String PAID_TYPE_AVOD = "AVOD";
    public static final String PAID_TYPE_TVOD = "TVOD";
    public static final String PAID_TYPE_SVOD = "SVOD";
    public static final String PAID_TYPE_EST = "EST";
    public int id;
    public Video video = null;
    /**
     * Second Video slot carried through parceling but not filled by either constructor.
     */
    public Video videoForPlayer = null;
    public String title;
    public String description;
    public int kind = -1;
    public int year = 0;
    public int duration_minutes;
    public int watch_time;
    /**
     * Defaults to AVOD only for the no-argument constructor; the JSON constructor overwrites it
     * with optString, which gives "" when the key is missing, so such an item is not free.
     */
    public String content_paid_type = PAID_TYPE_AVOD;
    public boolean needreload = false;
    public boolean needReloadPaidType = false;
    public boolean isVideo = true;
    public static final String KIND = "kind";
    public static final String YEAR = "year";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String CONTENT_PAID_TYPE = "content_paid_type";
    public static final String DURATION_MINUTES = "duration_minutes";
    public static final String WATCH_TIME = "watch_time";


    public BaseContentInfo(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them; kind and needReloadPaidType are
     * not carried, so after unparceling kind is -1 and needReloadPaidType is false.
     */
    public BaseContentInfo(Parcel source) {
        this.id = source.readInt();
        this.year = source.readInt();
        this.duration_minutes = source.readInt();
        this.watch_time = source.readInt();
        this.title = source.readString();
        this.description = source.readString();
        this.content_paid_type = source.readString();
        this.needreload = readBoolean(source);
        this.isVideo = readBoolean(source);
        this.video = source.readParcelable(Video.class.getClassLoader());
        this.videoForPlayer = source.readParcelable(Video.class.getClassLoader());
    }

    /**
     * optInt and optString give 0 and "" for missing keys, so absent fields never throw. The Video
     * is built from the same object and given the item's paid type.
     */
    public BaseContentInfo(JSONObject jsonObject) {
        this.id = jsonObject.optInt(ID);
        this.title = jsonObject.optString(TITLE);
        this.description = jsonObject.optString(DESCRIPTION);
        this.kind = jsonObject.optInt(KIND);
        this.year = jsonObject.optInt(YEAR);
        this.content_paid_type = jsonObject.optString(CONTENT_PAID_TYPE);
        this.duration_minutes = jsonObject.optInt(DURATION_MINUTES);
        this.watch_time = jsonObject.optInt(WATCH_TIME);
        this.video = new Video(jsonObject);
        video.content_paid_type = content_paid_type;
    }

    /**
     * The order must match the Parcel constructor; adding a field means adding it at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.year);
        dest.writeInt(this.duration_minutes);
        dest.writeInt(this.watch_time);
        dest.writeString(this.title);
        dest.writeString(description);
        dest.writeString(this.content_paid_type);
        writeBoolean(dest, this.needreload);
        writeBoolean(dest, isVideo);
        dest.writeParcelable(video, 0);
        dest.writeParcelable(videoForPlayer, 0);

    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * Needs a non-null content_paid_type; the comparison is exact and case-sensitive, so "avod" is
     * not free.
     */
    @Override
    public boolean isFree() {
        return this.content_paid_type.equals(PAID_TYPE_AVOD);
    }

    public boolean isTvod(){
        return this.content_paid_type.equals(PAID_TYPE_TVOD);
    }

    public boolean isSvod(){
        return this.content_paid_type.equals(PAID_TYPE_SVOD);
    }

    public boolean isEst(){
        return this.content_paid_type.equals(PAID_TYPE_EST);
    }


    /**
     * Requires video to be set, as it is after JSON construction; the video's JSON is combined
     * into this object by appendJsonObject.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(ID, id);
        jsonObject.put(TITLE, title);
        jsonObject.put(DESCRIPTION, description);
        jsonObject.put(KIND, kind);
        jsonObject.put(YEAR, year);
        jsonObject.put(CONTENT_PAID_TYPE, content_paid_type);
        jsonObject.put(DURATION_MINUTES, duration_minutes);
        jsonObject.put(WATCH_TIME, watch_time);
        appendJsonObject(jsonObject, video.toJSON());
        return jsonObject;
    }
}
