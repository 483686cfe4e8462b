/*
 * Parcelable image reference holding a content format name and a URL. Its creator builds one from
 * a JSON object by reading the content_format and url keys, or from a Parcel by reading the two
 * strings in the order writeToParcel writes them.
 */
package ru.valvonex.kids.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Image extends GrandValue {

    public static final String CONTENT_FORMAT = "content_format";
    public static final String URL = "url";

    public static final String MOBILE_PROMO_1024 = "MobilePromo-1024x449";
    public static final String MOBILE_PROMO_640 = "MobilePromo-640x734";
    public static final String MOBILE_PROMO_372 = "MobilePromo-372x163";

    public static final BaseCreator<Image> CREATOR = new BaseCreator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }

        @Override
        public Image createFromJson(JSONObject jo) {
            return new Image(jo);
        }
    };

    @Value(key = CONTENT_FORMAT)
    public String contentFormat;
    @Value(key = URL)
    public String url;

    public Image() {
    }

    public Image(JSONObject jo) {
        contentFormat = jsonOptString(jo, CONTENT_FORMAT);
        url = jsonOptString(jo, URL);
    }

    /**
     * Must read in the exact order writeToParcel writes, format first and then URL. If either side
     * is reordered, each field receives the other's value.
     */
    public Image(Parcel in) {
        contentFormat = in.readString();
        url = in.readString();
    }

    /**
     * Writes the format and then the URL. Any field added here needs a matching read at the same
     * position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentFormat);
        dest.writeString(url);
    }
}
