/*
 * Parcelable description of a linked object: id, title, link, description, two audit string arrays
 * and action options. It can be built from JSON or from a Parcel, and writeToParcel emits the
 * fields in the order the Parcel constructor reads them. Integer constants numbered 1 to 11 sit
 * beside the JSON key names.
 */
package ru.valvonex.kids.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class ObjectInfo extends GrandValue {

    public static final int TYPE_1_LINK = 1;
    public static final int TYPE_2_LINK_AUTH = 2;
    public static final int TYPE_3_LINK_AUTH = 3;
    public static final int TYPE_4_LOGIN = 4;
    public static final int TYPE_5_LOGOUT = 5;
    public static final int TYPE_6_PERSONAL = 6;
    public static final int TYPE_7_PERSONAL_AUTH = 7;
    public static final int TYPE_8_BLOCKBUSTERS = 8;
    public static final int TYPE_9_SUBSCRIPTIONS = 9;
    public static final int TYPE_10_FAVORITES = 10;
    public static final int TYPE_11_DOWNLOADS = 11;

    // object
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String LINK = "link";
    public static final String PX_AUDIT = "px_audit";
    /**
     * The constant is named PX_CLICK_AUDIT, but the JSON key it maps to is click_audit, without
     * the px_ prefix.
     */
    public static final String PX_CLICK_AUDIT = "click_audit";
    public static final String DESCRIPTION = "description";
    public static final String ACTION_OPTIONS = "action_options";


    public static final BaseCreator<ObjectInfo> CREATOR = new BaseCreator<ObjectInfo>() {
        @Override
        public ObjectInfo createFromParcel(Parcel source) {
            return new ObjectInfo(source);
        }

        @Override
        public ObjectInfo[] newArray(int size) {
            return new ObjectInfo[size];
        }

        @Override
        public ObjectInfo createFromJson(JSONObject jo) {
            return new ObjectInfo(jo);
        }
    };


    @Value(key = ID)
    public int id;

    @Value(key = TITLE)
    public String title;

    @Value(key = LINK)
    public String link;
    /**
     * The arrays stay null until a constructor assigns them, and the no-argument constructor
     * leaves all three null.
     */
    @Value(key = PX_AUDIT)
    public String[] px_audit = null;
    @Value(key = PX_CLICK_AUDIT)
    public String[] px_click_audit = null;

    @Value(key = DESCRIPTION)
    public String description;

    @Value(key = ACTION_OPTIONS)
    public String[] action_options;


    public ObjectInfo() {

    }

    /**
     * Field order here is a contract with writeToParcel: int id, title, link, two string arrays,
     * description, then action_options. createStringArray returns null when a null array was
     * written, so null arrays survive the round trip.
     */
    public ObjectInfo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        link = in.readString();
        px_audit = in.createStringArray();
        px_click_audit = in.createStringArray();
        description = in.readString();

        action_options = in.createStringArray();

    }

    /**
     * optInt and optString fall back to 0 and the empty string for missing keys, so a partial
     * object still yields an instance. The three arrays come from jsonGetStringArray.
     */
    public ObjectInfo(JSONObject object) {
        id = object.optInt(ID);
        title = object.optString(TITLE);
        link = object.optString(LINK);
        px_audit = jsonGetStringArray(object, PX_AUDIT);
        px_click_audit = jsonGetStringArray(object, PX_CLICK_AUDIT);
        description = object.optString(DESCRIPTION);
        action_options = jsonGetStringArray(object, ACTION_OPTIONS);
    }

    /**
     * Mirrors the Parcel constructor exactly. A new field must be written and read at the same
     * position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(link);
        dest.writeStringArray(px_audit);
        dest.writeStringArray(px_click_audit);
        dest.writeString(description);
        dest.writeStringArray(action_options);
    }

}
