/*
 * Parcelable subscription product with an identifier, title, subscription id, price and the
 * ProductInfo entries it groups. The JSON constructor reads the scalar keys with org.json opt
 * defaults and builds product_list one element at a time. The Parcel pair writes and reads the
 * same five values in a fixed order, with the nested entries carried as a Parcelable array.
 */
package ru.valvonex.kids.model.value;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.utils.L;

public class Product extends GrandValue {

    public static final BaseCreator<Product> CREATOR = new BaseCreator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }

        @Override
        public Product createFromJson(JSONObject jo) {
            return new Product(jo);
        }
    };

    public static final String PRODUCT_IDENTIFIER = "product_identifier";
    public static final String TITLE = "title";
    public static final String SUBSCRIPTION_ID = "subscription_id";
    public static final String PRODUCT_LIST = "product_list";
    public static final String PRODUCT_PRICE = "product_price";

    @Value
    public String product_identifier;
    @Value
    public String title;
    @Value
    public int subscription_id;
    @Value
    public float product_price;
    @Value
    public ProductInfo[] product_list;


    public Product(JSONObject jo) {
        this.product_identifier = jo.optString(PRODUCT_IDENTIFIER);
        this.title = jo.optString(TITLE);
        this.subscription_id = jo.optInt(SUBSCRIPTION_ID);
        // optDouble gives NaN for a missing or non-numeric key, and the float cast keeps it as
        // NaN.
        this.product_price = (float) jo.optDouble(PRODUCT_PRICE);


        try {
            // A missing product_list gives length 0 and an empty array, not null. JSON null
            // entries are skipped and leave null slots at the same index, so [{...}, null] yields
            // a two-slot array whose second slot is null.
            JSONArray json_products = jo.optJSONArray(PRODUCT_LIST);
            int length = 0;
            if (json_products != null) length = json_products.length();

            this.product_list = new ProductInfo[length];
            for (int i = 0; i < length; i++) {

                if (!json_products.isNull(i)) {
                    this.product_list[i] = new ProductInfo(json_products.getJSONObject(i));
                }

            }
        } catch (JSONException e) {
            // Reached when an element is not an object. Earlier slots stay filled, later ones stay
            // null, and construction still completes.
            L.e(e);
        }

    }

    public Product(Parcel parcel) {
        this.product_identifier = parcel.readString();
        this.title = parcel.readString();
        this.subscription_id = parcel.readInt();
        this.product_price = parcel.readFloat();

        // The elements come back typed as plain Parcelable and are cast one by one into the
        // ProductInfo array. Null slots that were written read back as null.
        Parcelable[] p = parcel.readParcelableArray(ProductList.class.getClassLoader());
        this.product_list = new ProductInfo[p.length];
        for (int i = 0; i < p.length; i++) {
            this.product_list[i] = (ProductInfo) p[i];
        }
    }

    /**
     * The order must mirror the Parcel constructor: identifier, title, subscription id, price,
     * then the array.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.product_identifier);
        parcel.writeString(this.title);
        parcel.writeInt(this.subscription_id);
        parcel.writeFloat(this.product_price);
        parcel.writeParcelableArray(this.product_list, 0);
    }
}
