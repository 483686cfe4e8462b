/*
 * Describes one image by width, height, path and type, built from JSON and moved through Parcels;
 * Complation uses it for its thumbnails. toJSON writes the same keys the JSON constructor reads.
 * The Parcel constructor reads the four fields in writeToParcel's order.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Image extends GrandValue {

	public static final String WIDTH = "width";

  public static final String HEIGHT = "height";

  public static final String PATH = "path";

  public static final String TYPE = "type";

  @Value(key=WIDTH)
	public int width = 0;
	@Value(key=HEIGHT)
	public int height = 0;
	@Value(key=PATH)
	public String path = null;
	@Value(key=TYPE)
	public String type = null;
	
	public Image() {
		super();
	}
	
	public Image(Parcel in) {
		width = in.readInt();
		height = in.readInt();
		path = in.readString();
		type = in.readString();
	}
	
	/** {@hide} **/
	public Image(JSONObject json) {
		// optInt gives 0 for a missing or non-numeric width or height, the same as the field
		// defaults.
		width = json.optInt(WIDTH);
		height = json.optInt(HEIGHT);
		path = jsonOptString(json, PATH);
		type = jsonOptString(json, TYPE);
    }
	
	public static final BaseCreator<Image> CREATOR = new BaseCreator<Image>() {
        
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        public Image[] newArray(int size) {
            return new Image[size];
        }
        
        @Override
		public Image createFromJson(JSONObject json) {
			return new Image(json);
		}
        
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(path);
		dest.writeString(type);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// The four fields are added to the object GrandValue.toJSON returns.
		JSONObject result = super.toJSON();
		result.put("width", width);
		result.put("height", height);
		result.put("path", path);
		result.put("type", type);
		return result;
	}
}
