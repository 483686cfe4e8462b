/*
 * Holds a single image path for a person's portrait. Persone nests it and reads the path in
 * getAvatar. It is built from JSON under the "path" key or from a Parcel that carries that one
 * string.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Portrait extends GrandValue {

	public static final String PATH = "path";

	@Value(key=PATH)
	public String path = null;
	
	public Portrait() {
		super();
	}
	
	public Portrait(Parcel in) {
		path = in.readString();
	}
	
	/** {@hide} **/
	public Portrait(JSONObject json) {
		path = jsonOptString(json, PATH);
	}
	
	public static final BaseCreator<Portrait> CREATOR = new BaseCreator<Portrait>() {
        
        public Portrait createFromParcel(Parcel in) {
            return new Portrait(in);
        }

        public Portrait[] newArray(int size) {
            return new Portrait[size];
        }
        
        @Override
		public Portrait createFromJson(JSONObject json) {
			return new Portrait(json);
		}
        
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel form is just this string, which the Parcel constructor reads back.
		dest.writeString(path);
	}

}
