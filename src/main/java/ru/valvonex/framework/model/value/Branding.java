/*
 * Branding frame for the player: id, click link, tracking pixels and banner images. It uses
 * hand-written JSON and Parcel round trips, and getImageUrl looks up a banner URL by one of the
 * BANNER_* slot names.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Branding extends GrandValue {

	public static final BaseCreator<Branding> CREATOR = new BaseCreator<Branding>() {

		@Override
		public Branding createFromParcel(Parcel in) {
			return new Branding(in);
		}

		@Override
		public Branding[] newArray(int size) {
			return new Branding[size];
		}

		@Override
		public Branding createFromJson(JSONObject object) {
			return new Branding(object);
		}

	};

	public static final String ID = "id";
	public static final String LINK = "link";
	public static final String FILES = "files";
	public static final String PX_AUDIT = "px_audit";

	@Value(key = ID)
	public long id = 0;

	@Value(key = LINK)
	public String link;

	@Value
	public String[] px_audit = null;

	@Value(key = FILES)
	public BrandingImg[] banners;

	/**
	 * These strings equal the content_format values that BrandingImg maps to its type, so
	 * getImageUrl is called with one of them.
	 */
	public static final String BANNER_TOP_640x130 = "brand-top-frame-640x130";
	public static final String BANNER_TOP_720x130 = "brand-top-frame-720x130";
	public static final String BANNER_BOTTOM_300x15 = "brand-bottom-frame-300x15";
	public static final String BANNER_LEFT_15x300 = "brand-left-frame-15x300";
	public static final String BANNER_RIGHT_15x300 = "brand-right-frame-15x300";
	public static final String BANNER_UNKNOWN = "unknown";

	public Branding() {
	}

	public Branding(Parcel in) {
		id = in.readLong();
		link = in.readString();
		// Read order must match writeToParcel: long id, link, string array, typed banner array.
		px_audit = in.createStringArray();
		banners = in.createTypedArray(BrandingImg.CREATOR);
	}

	public Branding(JSONObject json) {
		id = json.optLong(ID);
		link = json.optString(LINK);
		px_audit = jsonGetStringArray(json, PX_AUDIT);
		// Falls back to a one-element array holding the raw value; org.json optString gives ""
		// when the key is missing, so px_audit is never null after this constructor.
		if (null == px_audit) {
			px_audit = new String[] { json.optString(PX_AUDIT) };
		}
		banners = jsonGetTypedArray(json, FILES, BrandingImg.CREATOR);
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject ret = super.toJSON();
		ret.put(ID, id);
		ret.put(LINK, link);
		ret.put(PX_AUDIT, toJsonArray(px_audit));
		ret.put(FILES, link);
		ret.put(FILES, toJsonArray(banners));
		return ret;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(link);
		dest.writeStringArray(px_audit);
		dest.writeTypedArray(banners, 0);
	}

	@Override
	public void afterCreateFromJson(JSONObject jsonObject) throws JSONException {
		// Any failure to read an array, including a plain string value, falls back to wrapping the
		// string in a one-element array.
		if (jsonObject.has(PX_AUDIT) && !jsonObject.isNull(PX_AUDIT)) {
			try {
				JSONArray ar = jsonObject.getJSONArray(PX_AUDIT);
				px_audit = new String[ar.length()];
				for (int i = 0; i < ar.length(); i++) {
					px_audit[i] = ar.getString(i);
				}
			} catch (Exception e) {
				px_audit = new String[] { jsonObject.getString(PX_AUDIT) };
			}
		}
	}

	/**
	 * Linear scan that returns the URL of the first banner whose type equals the given name. It
	 * returns null when banners is null or nothing matches, and entries with an empty type are
	 * skipped.
	 */
	public String getImageUrl(String banner) {
		if (null != this.banners) {
			for (int i = 0; i < banners.length; i++) {
				if (!TextUtils.isEmpty(banners[i].type)  && banners[i].type.equals(banner)) {
					return banners[i].url;
				}
			}
		}
		return null;
	}
}
