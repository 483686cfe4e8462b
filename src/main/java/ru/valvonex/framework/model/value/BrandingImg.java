/*
 * Single branding image with id, URL and content format. Its type is derived from the format: one
 * of the five known Branding banner slots, or "unknown". The type is written to Parcel but not to
 * JSON, so after a JSON round trip it is recomputed from the format.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class BrandingImg extends GrandValue {

	public static final BaseCreator<BrandingImg> CREATOR = new BaseCreator<BrandingImg>() {

		@Override
		public BrandingImg createFromParcel(Parcel source) {
			return new BrandingImg(source);
		}

		@Override
		public BrandingImg[] newArray(int size) {
			return new BrandingImg[size];
		}

		@Override
		public BrandingImg createFromJson(JSONObject json) {
			return new BrandingImg(json);
		}

	};

	public static final String ID = "id";
	public static final String URL = "url";
	public static final String FORMAT = "content_format";

	@Value(key = ID)
	public long id = 0;

	@Value(key = URL)
	public String url;
	
	/**
	 * Raw content_format from JSON; it drives the type mapping and must be non-null when that
	 * mapping runs.
	 */
	@Value(key = FORMAT)
	public String format;

	/**
	 * Holds a Branding banner constant and is never read from JSON directly. Any format outside
	 * the five known slots gives "unknown", for example "brand-top-frame-640x130" maps to itself
	 * and any other string maps to "unknown".
	 */
	@Value
	public String type;

	public BrandingImg() {
	}

	/**
	 * Read order must match writeToParcel: id, url, format, type.
	 */
	public BrandingImg(Parcel in) {
		id = in.readLong();
		url = in.readString();
		format = in.readString();
		type = in.readString();
	}

	public BrandingImg(JSONObject json) {
		id = json.optLong(ID);
		url = jsonOptString(json, URL);
		format = jsonOptString(json, FORMAT);
		// Same mapping as afterCreateFromJson; a new banner format must be added in both places to
		// be recognised.
		if (format.equals(Branding.BANNER_TOP_640x130)){
			type = Branding.BANNER_TOP_640x130;
		}else if (format.equals(Branding.BANNER_TOP_720x130)){
			type = Branding.BANNER_TOP_720x130;
		}else if (format.equals(Branding.BANNER_BOTTOM_300x15)){
			type = Branding.BANNER_BOTTOM_300x15;
		}else if (format.equals(Branding.BANNER_LEFT_15x300)){
			type = Branding.BANNER_LEFT_15x300;
		}else if (format.equals(Branding.BANNER_RIGHT_15x300)){
			type = Branding.BANNER_RIGHT_15x300;
		}else{
			type = Branding.BANNER_UNKNOWN;
		}
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// type is left out because it is rebuilt from format on the way back in.
		JSONObject ret = super.toJSON();
		ret.put(ID, id);
		ret.put(URL, url);
		ret.put(FORMAT, format);
		return ret;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(url);
		dest.writeString(format);
		dest.writeString(type);
	}
	
	@Override
	public void afterCreateFromJson(JSONObject jsonObject) {
		// Recomputes type after generic JSON parsing, which does not set it from any key.
		if (format.equals(Branding.BANNER_TOP_640x130)){
			type = Branding.BANNER_TOP_640x130;
		}else if (format.equals(Branding.BANNER_TOP_720x130)){
			type = Branding.BANNER_TOP_720x130;
		}else if (format.equals(Branding.BANNER_BOTTOM_300x15)){
			type = Branding.BANNER_BOTTOM_300x15;
		}else if (format.equals(Branding.BANNER_LEFT_15x300)){
			type = Branding.BANNER_LEFT_15x300;
		}else if (format.equals(Branding.BANNER_RIGHT_15x300)){
			type = Branding.BANNER_RIGHT_15x300;
		}else{
			type = Branding.BANNER_UNKNOWN;
		}
	}
}
