/*
 * Describes one promo entry, such as content, a season, a compilation, a selection or an
 * advertising item, built from JSON or carried in a parcel. The string constants are the JSON keys
 * read by the JSON constructor and named in the field annotations. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them. The type checks compare the type
 * string against the TYPE_ constants.
 */
package ru.valvonex.kids.model;

import android.graphics.Color;
import android.os.Parcel;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.kids.model.value.Image;
import ru.valvonex.kids.model.value.ObjectInfo;

public class Promo extends GrandValue {

    public static final String NAVIGATION_PARAMS = "navigation_params";
    public static final String TYPE = "type";
    public static final String OBJECT_ID = "object_id";
    public static final String OBJECT_INFO = "object_info";
    public static final String HD_AVAILABLE = "hd_available";
    public static final String RESTRICT = "restrict";
    public static final String ID = "id";
    public static final String LINK = "link";
    public static final String TITLE = "title";
    public static final String PX_AUDIT = "px_audit";
    /**
     * Holds the same key string as CLICK_AUDIT_ARRAY below, so both constants name one JSON field.
     */
    public static final String PX_CLICK_AUDIT = "click_audit";
    public static final String KIND = "kind";
    public static final String CONTENT_PAID_TYPE = "content_paid_type";
    public static final String CONTENT_PAID_TYPES = "content_paid_types";
    public static final String IMG_ARRAY = "images";
    public static final String AUTOPLAY = "autoplay";
    public static final String DESCRIPTION = "description";


    public static final String CLICK_AUDIT_ARRAY = "click_audit";
    public static final String OTHER_ARRAY = "other";
    public static final String MUSIC_ARTISTS_ARRAY = "music_artists";

    public static final String TYPE_MOBILE_PROMO = "mobile_promo";
    public static final String TYPE_MOBILE_PROMO_ACTION = "mobile_promo_action";
    public static final String TYPE_CONTENT = "content";
    public static final String TYPE_COLLECTION = "collection";
    public static final String TYPE_SEASON = "season";
    public static final String TYPE_COMPILATION = "compilation";
    public static final String TYPE_SELECTION = "selection";
    public static final String TYPE_CONTENT_GENRE = "content_genre";
    public static final String TYPE_CONTENT_META_GENRE = "content_meta_genre";
    public static final String TYPE_MOBILE_CATALOG_FILTERS = "mobile_catalog_filters";
    public static final String TYPE_COMPILATION_SEASON_DESCRIPTION = "compilation_season_description";

    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    @Value(key = ID) public String id = null;
    @Value(key = KIND) public int kind = 0;
    @Value(key = IMG_ARRAY) public Image[] images;
    @Value(key = LINK) public String link = null;
    @Value(key = TITLE) public String title = null;
    @Value(key = PX_AUDIT) public String[] px_audit = null;
    @Value(key = PX_CLICK_AUDIT) public String[] px_click_audit = null;
    @Value(key = HD_AVAILABLE) public boolean hd_available = false;
    @Value(key = RESTRICT) public int restrict = 0;
    @Value(key = CONTENT_PAID_TYPE) public String content_paid_type = null;
    @Value(key = CONTENT_PAID_TYPES) public String[] contant_paid_types;
    @Value(key = AUTOPLAY) public boolean autoplay = false;
    @Value(key = TYPE) public String type;
    @Value(key = OBJECT_INFO) public ObjectInfo objectInfo;
    @Value(key = OBJECT_ID) public int objectId;

    /**
     * Not annotated, not parcelled and not read from JSON, so every instance, including restored
     * ones, starts with this fixed color until code sets it.
     */
    public int color = Color.parseColor("#1f1f1f");

    public Promo() {
    }

    /**
     * Order must match writeToParcel: kind, images, restrict, hd_available, id, link, title,
     * content_paid_type, px_audit, px_click_audit, autoplay, type, objectInfo, objectId. A new
     * field must go at the same position in both methods. Booleans use the inherited readBoolean
     * and writeBoolean helpers as a pair.
     */
    public Promo(Parcel in) {
        kind = in.readInt();
        images = in.createTypedArray(Image.CREATOR);
        restrict = in.readInt();
        hd_available = readBoolean(in);
        id = in.readString();
        link = in.readString();
        title = in.readString();
        content_paid_type = in.readString();
        px_audit = in.createStringArray();
        px_click_audit = in.createStringArray();
        autoplay = readBoolean(in);
        type = in.readString();
        objectInfo = in.readParcelable(ObjectInfo.class.getClassLoader());
        objectId = in.readInt();
    }

    /**
     * optInt and optBoolean give 0 or false for a missing key. Strings, arrays and the nested
     * object come from inherited helpers.
     */
    public Promo(JSONObject jsonObject) {
        id = jsonOptString(jsonObject, ID);
        kind = jsonObject.optInt(KIND);
        images = jsonGetTypedArray(jsonObject, IMG_ARRAY, Image.CREATOR);
        link = jsonOptString(jsonObject, LINK);
        title = jsonOptString(jsonObject, TITLE);
        px_audit = jsonGetStringArray(jsonObject, PX_AUDIT);
        px_click_audit = jsonGetStringArray(jsonObject, PX_CLICK_AUDIT);
        hd_available = jsonObject.optBoolean(HD_AVAILABLE);
        restrict = jsonObject.optInt(RESTRICT);
        content_paid_type = jsonOptString(jsonObject, CONTENT_PAID_TYPE);
        autoplay = jsonObject.optBoolean(AUTOPLAY);
        type = jsonOptString(jsonObject, TYPE);
        objectInfo = jsonGetObject(jsonObject, OBJECT_INFO, ObjectInfo.CREATOR);
        objectId = jsonObject.optInt(OBJECT_ID);
    }

    /**
     * Each write pairs with a read in Promo(Parcel). The nested objectInfo is written with flags 0
     * rather than the flags passed in.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeTypedArray(images, 0);
        dest.writeInt(restrict);
        writeBoolean(dest, hd_available);
        dest.writeString(id);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeString(content_paid_type);
        dest.writeStringArray(px_audit);
        dest.writeStringArray(px_click_audit);
        writeBoolean(dest, autoplay);
        dest.writeString(type);
        dest.writeParcelable(objectInfo, 0);
        dest.writeInt(objectId);
    }


    /**
     * Returns the first image whose contentFormat equals the argument. It returns null when images
     * is null or nothing matches.
     */
    public Image getImage(final String width) {
        if (images != null) {
            for (Image image : images) {
                if (image.contentFormat.equals(width)) {
                    return image;
                }
            }
        }
        return null;
    }

    /**
     * Both promo types count, so an action promo is also an advertisement. These checks call
     * equals on type, so they throw when type is null.
     */
    public boolean isAdvertisement () {
        return type.equals(TYPE_MOBILE_PROMO) || type.equals(TYPE_MOBILE_PROMO_ACTION);
    }

    public boolean isAction () {
        return type.equals(TYPE_MOBILE_PROMO_ACTION);
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public boolean isContent() {
        return type.equals(TYPE_CONTENT);
    }

    public boolean isSeason() {
        return type.equals(TYPE_SEASON);
    }

    public boolean isCompilaion() {
        return type.equals(TYPE_COMPILATION);
    }

    public boolean isSelection() { return type.equals(TYPE_SELECTION); }

    /**
     * Builds a Promo from a parcel or from JSON by delegating to the matching constructor.
     */
    public static final BaseCreator<Promo> CREATOR = new BaseCreator<Promo>() {
        @Override public Promo createFromParcel(Parcel source) { return new Promo(source); }
        @Override public Promo[] newArray(int size) { return new Promo[size]; }
        @Override public Promo createFromJson(JSONObject jsonObject) { return new Promo(jsonObject); }
    };

}
