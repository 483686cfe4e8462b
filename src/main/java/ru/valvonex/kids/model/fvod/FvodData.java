package ru.valvonex.kids.model.fvod;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.model.value.Product;

/**
 * Fvod options and products, stored in preferences as the Base64 of their Parcel bytes.
 */
public class FvodData extends GrandValue {

    @Value
    public FvodOptions options;

    @Value
    public Product[] products;

    public static final Parcelable.Creator<FvodData> CREATOR = getCreator(FvodData.class);

    public String marshall() {
        final Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        final byte[] data = parcel.marshall();
        // Base64 here and back in unmarshall, so every byte survives the string.
        final String result = Base64.encodeToString(data, Base64.NO_WRAP);
        parcel.recycle();
        return result;
    }

    public static FvodData unmarshall(final String fvod_str) {
        final Parcel parcel = Parcel.obtain();
        final byte[] data = Base64.decode(fvod_str, Base64.NO_WRAP);
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end, so it is rewound before the fields are read.
        parcel.setDataPosition(0);
        final FvodData result = GrandValue.createFromParcel(parcel, FvodData.class);
        parcel.recycle();
        return result;
    }
}
