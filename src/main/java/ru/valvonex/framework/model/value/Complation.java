/*
 * Describes a compilation by a description and thumbnail images, and converts it to and from JSON
 * and Parcels through GrandValue's helpers. The Parcel constructor reads the fields in the order
 * writeToParcel writes them: the description first, then the typed Image array.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Complation extends GrandValue {

	public static final String DESCRIPTION = "description";
	public static final String THUMBAILS = "thumbnails";
	public static final String CATEGORIES = "categories";
	
	@Value(key=DESCRIPTION)
	public String description = null;
	
	@Value(key=THUMBAILS)
	public Image[] thumbnails = null;
	
	public Complation() {
		super();
	}

	public Complation(Parcel in) {
		description = in.readString();
		thumbnails = in.createTypedArray(Image.CREATOR);
	}
	
	/** {@hide} **/
	public Complation(JSONObject jsonObject) {
		// Reads the same keys toJSON writes, and each thumbnail element is built by Image.CREATOR.
		description = jsonOptString(jsonObject, "description");
		thumbnails = jsonGetTypedArray(jsonObject, "thumbnails", Image.CREATOR);
	}
	
	public static final BaseCreator<Complation> CREATOR = new BaseCreator<Complation>() {

		public Complation createFromParcel(Parcel source) {
			return new Complation(source);
		}

		public Complation[] newArray(int size) {
			return new Complation[size];
		}
		
		@Override
		public Complation createFromJson(JSONObject json) {
			return new Complation(json);
		}
	};

	@Override
	public JSONObject toJSON() throws JSONException {
		// Adds this class's two fields to whatever GrandValue.toJSON already puts in the object.
		JSONObject result = super.toJSON();
		result.put("description", description);
		result.put("thumbnails", toJsonArray(thumbnails));
		return result;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(description);
		dest.writeTypedArray(thumbnails, 0);
	}

}
