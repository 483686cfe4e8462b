/*
 * Parcelable description of one product entry: id, title, type, description, duration and parent
 * id. It is built from a JSON object or from a Parcel, and Product keeps an array of these
 * entries.
 */
package ru.valvonex.kids.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;

public class ProductInfo extends GrandValue {

    public static final BaseCreator<ProductInfo> CREATOR = new BaseCreator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel source) {
            return new ProductInfo(source);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }

        @Override
        public ProductInfo createFromJson(JSONObject jo) {
            return new ProductInfo(jo);
        }
    };

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String PRODUCT_TYPE = "product_type";
    public static final String DESCRIPTION = "description";
    public static final String DURATION_IN_DAYS = "duration_in_days";
    public static final String PARENT_ID = "parent_id";


    public int id;
    public String title;
    public String product_type;
    public String description;
    public int duration;
    public int parent_id;

    public ProductInfo(JSONObject jo) {
        // Missing keys become 0 for ints and the empty string for strings, so a partial object
        // still yields an instance.
        this.id = jo.optInt(ID);
        this.title = jo.optString(TITLE);
        this.product_type = jo.optString(PRODUCT_TYPE);
        this.description = jo.optString(DESCRIPTION);
        // The JSON key is duration_in_days, so duration holds a count of days, or 0 when the key
        // is absent.
        this.duration = jo.optInt(DURATION_IN_DAYS);
        this.parent_id = jo.optInt(PARENT_ID);
    }

    /**
     * Reads an int, three strings, then two ints, exactly as writeToParcel writes them. Adding a
     * field means updating both methods at the same position.
     */
    public ProductInfo(Parcel parcel) {
        this.id = parcel.readInt();
        this.title = parcel.readString();
        this.product_type = parcel.readString();
        this.description = parcel.readString();
        this.duration = parcel.readInt();
        this.parent_id = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.id);
        parcel.writeString(this.title);
        parcel.writeString(this.product_type);
        parcel.writeString(this.description);
        parcel.writeInt(this.duration);
        parcel.writeInt(this.parent_id);
    }
}
