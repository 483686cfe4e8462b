/*
 * A named selection of content, identified by id, with a list of images whose first entry serves
 * as its thumbnail. Only id, title and images are read from JSON and carried through the parcel,
 * in that order. The count fields and content are not set by either path.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;

public class Selection extends GrandValue {
    public        int             id    = 0;
    public        String          title = null;
    @Deprecated
    public        int             compilation_count;
    @Deprecated
    public        int             content_count;
    public        ShortContentInfo[] content;
    private       Image[]         images          = null;

    public static final String ID     = "id";
    public static final String TITLE  = "title";
    public static final String IMAGES = "images";

    public Selection() {
        super();
    }

    public Selection(JSONObject from) {
        super();
        final JSONObject jsObject = from;
        this.id = jsObject.optInt(ID);
        this.title = jsonOptString(jsObject, TITLE);
        // images is read as a typed array of Image through Image.CREATOR.
        this.images = jsonGetTypedArray(jsObject, IMAGES, Image.CREATOR);
    }

    public Selection(Parcel source) {
        super();
        this.id = source.readInt();
        this.title = source.readString();
        this.images = source.createTypedArray(Image.CREATOR);
    }

    public static final BaseCreator<Selection> CREATOR = new BaseCreator<Selection>() {
        public Selection createFromParcel(Parcel source) {
            return new Selection(source);
        }

        public Selection[] newArray(int size) {
            return new Selection[size];
        }

        @Override
        public Selection createFromJson(JSONObject jsonObject) {
            return new Selection(jsonObject);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeTypedArray(this.images, 0);
    }

    /**
     * Path of the first image, or null when the array is missing, empty or has a null first slot.
     */
    public String getThumb() {
        return images != null && images.length > 0 && images[0] != null ? images[0].path : null;
    }

    /**
     * Appends postfix to the thumbnail path with no separator; for example, "img/a.jpg" with
     * "_small" gives "img/a.jpg_small". A missing thumbnail stays null.
     */
    public String getThumb(String postfix) {
        String thumb = getThumb();
        return thumb == null ? null : thumb + postfix;
    }
}
