/*
 * Describes one promotional banner: its content or link target, texts, images for several screen
 * sizes, weight, display window and audit strings. Instances are built from JSON or from a Parcel,
 * and writeToParcel writes them back in the same field order the Parcel constructor reads. The
 * 1024x449 image sits inside a nested images object rather than under its own key, so both the
 * JSON constructor and afterCreateFromJson fill it by hand. checkPromo filters an array of promos
 * down to those whose date window contains the current moment.
 */
package ru.valvonex.framework.model.value;

import android.graphics.Color;
import android.os.Parcel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.utils.L;

public class Promo extends GrandValue {
    public final static String TITLE = "title";
    public static final String KIND = "kind";
    public static final String IMG_IPAD = "img_ipad";
    public static final String IMG_WP7 = "img_iphone";
    public static final String LINK = "link";
    public static final String PX_AUDIT = "px_audit";
    public static final String CONTENT_ID = "content_id";
    public static final String ID = "id";
    public static final String TEXT = "text";
    public static final String WEIGHT = "weight";
    public static final String DATE_END = "date_end";
    public static final String DATE_START = "date_start";
    public static final String HD_AVAILABLE = "hd_available";
    public static final String RESTRICT = "restrict";
    public static final String CONTENT_PAID_TYPE = "content_paid_type";
    public static final String MOBILE_PROMO_TYPE_ID = "mobile_promo_type_id";
    public static final String IMG_ARRAY = "images";
    /**
     * Dates have day precision only, so a parsed value is midnight of that day in the default time
     * zone.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Key of the 1024x449 image inside the nested images object.
     */
    public static final String IMG_1024 = "1024x449";

    @Value(key = ID)
    public String id = null;
    @Value(key = CONTENT_ID)
    public String content_id = null;
    @Value(key = KIND)
    public int kind = 0;
    @Value(key = TEXT)
    public String text = null;
    @Value(key = IMG_IPAD)
    public Image img_ipad = null;
    @Value(key = IMG_WP7)
    public Image img_iphone = null;
    /**
     * Has no key, because this image is looked up under images/1024x449 rather than at the top
     * level.
     */
    @Value
    public Image img_1024 = null;
    @Value(key = LINK)
    public String link = null;
    @Value(key = WEIGHT)
    public int weight = 0;
    @Value(key = TITLE)
    public String title = null;
    @Value(key = PX_AUDIT)
    public String[] px_audit = null;
    @Value(key = DATE_END)
    public String date_end = null;
    @Value(key = DATE_START)
    public String date_start = null;
    @Value(key = HD_AVAILABLE)
    public boolean hd_available = false;
    @Value(key = RESTRICT)
    public int restrict = 0;
    @Value(key = CONTENT_PAID_TYPE)
    public String content_paid_type = null;
    /**
     * A fixed default colour that is neither read from JSON nor carried through the parcel, so
     * every Promo starts with it.
     */
    public int color = Color.parseColor("#1f1f1f");
    @Value(key = MOBILE_PROMO_TYPE_ID)
    public int mobile_promo_type_id;
    /**
     * Known values of mobile_promo_type_id: promoted content or an advertisement.
     */
    public static final int PROMO_TYPE_CONTENT = 1;
    public static final int PROMO_TYPE_ADV = 2;

    /**
     * Number fields absent from the JSON become 0, and hd_available becomes false, through the
     * opt* getters.
     */
    public Promo(JSONObject from) {
        super();
        final JSONObject jsObject = from;

        this.id = jsonOptString(jsObject, ID);
        this.mobile_promo_type_id = jsObject.optInt(MOBILE_PROMO_TYPE_ID);
        this.content_id = jsonOptString(jsObject, CONTENT_ID);
        this.kind = jsObject.optInt(KIND);
        this.text = jsonOptString(jsObject, TEXT);
        this.img_ipad = jsonGetObject(jsObject, IMG_IPAD, Image.CREATOR);
        this.img_iphone = jsonGetObject(jsObject, IMG_WP7, Image.CREATOR);
        // img_1024 is set only when images is an object holding a 1024x449 object; otherwise it
        // stays null.
        JSONObject imgsObject = jsObject.optJSONObject(IMG_ARRAY);
        if (imgsObject != null) {
            JSONObject img_1024 = imgsObject.optJSONObject(IMG_1024);
            this.img_1024 = (img_1024 == null) ? null : new Image(img_1024);
        }
        this.link = jsonOptString(jsObject, LINK);
        this.weight = jsObject.optInt(WEIGHT);
        this.title = jsonOptString(jsObject, TITLE);
        this.px_audit = jsonGetStringArray(jsObject, PX_AUDIT);
        this.date_end = jsonOptString(jsObject, DATE_END);
        this.date_start = jsonOptString(jsObject, DATE_START);
        this.hd_available = jsObject.optBoolean(HD_AVAILABLE);
        this.restrict = jsObject.optInt(RESTRICT);
        this.content_paid_type = jsonOptString(jsObject, CONTENT_PAID_TYPE);
    }

    /**
     * Must read in exactly the order writeToParcel writes: four ints, the boolean via the
     * inherited helper, eight strings, three images, then the audit array. color is not in the
     * parcel, so it returns to its default.
     */
    public Promo(Parcel source) {
        super();
        this.mobile_promo_type_id = source.readInt();
        this.kind = source.readInt();
        this.weight = source.readInt();
        this.restrict = source.readInt();
        this.hd_available = this.readBoolean(source);
        this.id = source.readString();
        this.content_id = source.readString();
        this.text = source.readString();
        this.link = source.readString();
        this.title = source.readString();
        this.date_end = source.readString();
        this.date_start = source.readString();
        this.content_paid_type = source.readString();
        // The Image class loader is passed so that readParcelable can resolve Image's creator.
        this.img_ipad = source.readParcelable(Image.class.getClassLoader());
        this.img_iphone = source.readParcelable(Image.class.getClassLoader());
        this.img_1024 = source.readParcelable(Image.class.getClassLoader());
        this.px_audit = source.createStringArray();
    }

    public Promo() {
        super();
    }

    public static final BaseCreator<Promo> CREATOR = new BaseCreator<Promo>() {
        public Promo createFromParcel(Parcel source) {
            return new Promo(source);
        }

        public Promo[] newArray(int size) {
            return new Promo[size];
        }

        @Override
        public Promo createFromJson(JSONObject jsonObject) {
            return new Promo(jsonObject);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mobile_promo_type_id);
        dest.writeInt(this.kind);
        dest.writeInt(this.weight);
        dest.writeInt(this.restrict);
        this.writeBoolean(dest, this.hd_available);
        dest.writeString(this.id);
        dest.writeString(this.content_id);
        dest.writeString(this.text);
        dest.writeString(this.link);
        dest.writeString(this.title);
        dest.writeString(this.date_end);
        dest.writeString(this.date_start);
        dest.writeString(this.content_paid_type);
        dest.writeParcelable(this.img_ipad, 0);
        dest.writeParcelable(this.img_iphone, 0);
        dest.writeParcelable(this.img_1024, 0);
        dest.writeStringArray(this.px_audit);
    }

    @Override
    public void afterCreateFromJson(JSONObject jsonObject) throws JSONException {
        // Both levels are checked to be present and non-null before getJSONObject is called, since
        // getJSONObject throws on a missing or null key. An existing img_1024 is only replaced
        // here and never cleared.
        if(jsonObject.has(IMG_ARRAY) && !jsonObject.isNull(IMG_ARRAY)) {
            JSONObject imgObject = jsonObject.getJSONObject(IMG_ARRAY);
            if(imgObject.has(IMG_1024) && !imgObject.isNull(IMG_1024)) {
                img_1024 = GrandValue.createFromJson(imgObject.getJSONObject(IMG_1024), Image.class);
            }
        }
    }

    /**
     * Returns the path of the 1024x449 image, or null when no such image was parsed.
     */
    public String getImage1024() {
        return img_1024 != null ? img_1024.path : null;
    }

    /**
     * Null input gives null. A promo without date_end is always kept; otherwise it is kept only
     * when now is strictly after date_start and strictly before date_end, both taken at midnight.
     * Example: with date_start on day D and date_end on day D+3, the promo is kept from just after
     * midnight of D until midnight starting D+3, so it is dropped on the end day itself.
     */
    public static Promo[] checkPromo(Promo[] input) {
        if (input == null) {
            return null;
        } else {
            List<Promo> out = new ArrayList<Promo>();
            // Taken once, so every promo in the array is judged against the same moment.
            Calendar now = new GregorianCalendar();
            for (Promo aPromo : input) {
                if(aPromo.date_end != null) {
                    try {
                        Calendar dateEnd = new GregorianCalendar();
                        dateEnd.setTime(SIMPLE_DATE_FORMAT.parse(aPromo.date_end));
                        boolean condition_1 = now.before(dateEnd);
                        // The same calendar is reused for the start date once the end check is
                        // stored. A null or unparsable date_start throws here, and the catch then
                        // drops the promo.
                        dateEnd.setTime(SIMPLE_DATE_FORMAT.parse(aPromo.date_start));
                        boolean condition_2 = now.after(dateEnd);
                        if (condition_1 & condition_2) {
                            out.add(aPromo);
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                } else {
                    out.add(aPromo);
                }
            }
            return out.toArray(new Promo[out.size()]);
        }
    }

}
