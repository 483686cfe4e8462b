/*
 * ArrayList of ProductInfo that also implements Parcelable, with a GrandValue-style creator for
 * Parcel and JSON input. Both constructors read nothing from their argument, so a new list is
 * empty, and writeToParcel likewise writes nothing.
 */
package ru.valvonex.kids.model.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.GrandValue.BaseCreator;

public class ProductList extends ArrayList<ProductInfo> implements Parcelable {

    /**
     * Declared because ArrayList is Serializable, which keeps the serialized form's identity
     * fixed.
     */
    private static final long serialVersionUID = -3139348612908406105L;

    public static final BaseCreator<ProductList> CREATOR = new BaseCreator<ProductList>() {
        @Override
        public ProductList createFromParcel(Parcel source) {
            return new ProductList(source);
        }

        @Override
        public ProductList[] newArray(int size) {
            return new ProductList[size];
        }

        @Override
        public ProductList createFromJson(JSONObject jo) {
            return new ProductList(jo);
        }
    };


    public ProductList(Parcel parcel) {
    }

    public ProductList(JSONObject jsonObject) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }
}
