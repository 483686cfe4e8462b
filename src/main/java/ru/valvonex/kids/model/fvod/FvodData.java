package ru.valvonex.kids.model.fvod;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.http.util.EncodingUtils;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.kids.model.value.FvodOptions;
import ru.valvonex.kids.model.value.Product;

/**
 * Fvod options and products, stored in preferences as a string built from Parcel bytes.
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
        // Bytes map to ASCII here and back through getAsciiBytes in unmarshall; both sides must
        // keep the same encoding.
        final String result = EncodingUtils.getAsciiString(data);
        parcel.recycle();
        return result;
    }

    public static FvodData unmarshall(final String fvod_str) {
        final Parcel parcel = Parcel.obtain();
        final byte[] data = EncodingUtils.getAsciiBytes(fvod_str);
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end, so it is rewound before the fields are read.
        parcel.setDataPosition(0);
        final FvodData result = GrandValue.createFromParcel(parcel, FvodData.class);
        parcel.recycle();
        return result;
    }
}
