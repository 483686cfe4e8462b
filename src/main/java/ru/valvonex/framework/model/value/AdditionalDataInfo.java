/*
 * Value object for an additional-data reference: id, data type and title. It has hand-written JSON
 * and Parcel round trips instead of the generic creator, so each field must be added to the
 * creator path, both constructors, toJSON and writeToParcel together.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class AdditionalDataInfo extends GrandValue {

	public static final BaseCreator<AdditionalDataInfo> CREATOR = new BaseCreator<AdditionalDataInfo>() {

		@Override
		public AdditionalDataInfo createFromParcel(Parcel source) {
			return new AdditionalDataInfo(source);
		}

		@Override
		public AdditionalDataInfo[] newArray(int size) {
			return new AdditionalDataInfo[size];
		}

		@Override
		public AdditionalDataInfo createFromJson(JSONObject json) {
			return new AdditionalDataInfo(json);
		}

	};

	public static final String TITLE = "title";
	public static final String TYPE = "data_type";
	/**
	 * The JSON id key is "additional_data_id", not "id", unlike AdditionalData.
	 */
	public static final String ID = "additional_data_id";

	@Value(key = ID)
	public int id;
	@Value(key = TYPE)
	public String type;
	@Value(key = TITLE)
	public String title;

	public AdditionalDataInfo() {
	}

	public AdditionalDataInfo(JSONObject json) {
		// optInt yields 0 when the key is missing or not numeric.
		id = json.optInt(ID);
		type = jsonOptString(json, TYPE);
		title = jsonOptString(json, TITLE);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Extends whatever base fields GrandValue writes rather than starting from an empty
		// object.
		JSONObject retObj = super.toJSON();
		retObj.put(ID, id);
		retObj.put(TYPE, type);
		retObj.put(TITLE, title);
		return retObj;
	}

	public AdditionalDataInfo(Parcel source) {
		// Read order must match writeToParcel exactly: int id, then type, then title.
		id = source.readInt();
		type = source.readString();
		title = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(title);
	}

}
