/*
 * Advertisement model covering timing, skip rules, tracking pixels, files and placement type,
 * bound to JSON through @Value. It also defines an "avd" SQLite table that logs each shown ad by
 * id, campaign, order, watch id, site and time. After generic JSON parsing, afterCreateFromJson
 * fills the files array and normalises the audit-pixel fields into string arrays.
 */
package ru.valvonex.framework.model.value;

import android.content.ContentValues;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.IAvdStatistics;
import ru.valvonex.framework.model.RpcAvdContext;
import ru.valvonex.framework.model.Value;

public class Avd extends GrandValue {

	/**
	 * Column names for the local log of shown ads; these are separate from the JSON key constants
	 * below, even where the strings are the same.
	 */
	public static final String TABLE = "avd";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CAMPAIGN_ID = "campaign_id";
	public static final String COLUMN_ORDER_ID = "order_id";
	public static final String COLUMN_WACHED_ID = "wached_id";
	public static final String COLUMN_LINUX_TIME = "linux_time";
	public static final String COLUMN_SITE = "site";

	public final static Parcelable.Creator<Avd> CREATOR = getCreator(Avd.class);

	public final static String ID = "id";
	public final static String CAMPAIGN_ID = "campaign_id";
	public final static String ORDER_ID = "order_id";
	public final static String DURATION = "duration";
	public final static String CAN_SKIP = "can_skip";
	public final static String SHOW_MOVE_ADV_SITE = "show_move_adv_site";
	public static final String SAVE_SHOW = "save_show";
	public static final String CONTENT_TYPE = "content_type";
	public static final String CONTENT_TYPE_VAST = "vast";
	public static final String CONTENT_TYPE_VAST_VI = "vast_vi";
	public static final String PX_AUDIT = "px_audit";
	public static final String PX_AUDIT_25 = "px_audit_25";
	public static final String PX_AUDIT_50 = "px_audit_50";
	public static final String PX_AUDIT_75 = "px_audit_75";
	public static final String PX_AUDIT_100 = "px_audit_100";
	public static final String PX_AUDIT_CLOSE = "close_px_audit";
	public static final String LINK = "link";
	public static final String TITLE = "title";

	/**
	 * JSON value of TYPE naming where the ad plays.
	 */
	public static final String TYPE = "type";
	// AVD types
	public static final String TYPE_PREROLL = "preroll";
	public static final String TYPE_MIDROLL = "midroll";
	public static final String TYPE_POSTROLL = "postroll";
	public static final String TYPE_PAUSEROLL = "pauseroll";

	public static final String THIRD_PARTY_ADV_XML_LINK = "third_party_adv_xml_link";

	public static final String FILES = "files";

	public final static String SEC_TO_MARK = "sec_to_mark";
	public final static String PERCENT_TO_MARK = "percent_to_mark";

	@Value(key = SEC_TO_MARK)
	public int sec_to_mark = 0;
	@Value(key = PERCENT_TO_MARK)
	public int percent_to_mark = 0;
	@Value
	public String addClick;
	@Value
	public String skipAdd;
	@Value(key = CAMPAIGN_ID)
	public int campaign_id = 0;
	@Value(key = ORDER_ID)
	public int order_id = 0;
	@Value(key = DURATION)
	public int duration = 0;
	@Value(key = CAN_SKIP)
	public boolean can_skip = false;
	@Value
	public int skipTime = 0;
	@Value(key = SHOW_MOVE_ADV_SITE)
	public boolean show_move_adv_site = false;
	@Value(key = SAVE_SHOW)
	public boolean save_show = false;
	// Content type specific fields
	@Value(key = CONTENT_TYPE)
	public String content_type;
	@Value
	public String[] px_audit;
	@Value
	public String[] px_audit_25;
	@Value
	public String[] px_audit_50;
	@Value
	public String[] px_audit_75;
	@Value
	public String[] px_audit_100;
	@Value(key = PX_AUDIT_CLOSE)
	public String close_px_audit;
	@Value
	public String[] click_tracking;
	@Value(key = LINK)
	public String link;
	@Value
	public String[] px_vast_audit;
	@Value(key = TITLE)
	public String title;
	// List of files
	public IviFile[] files;
	// Wrapper with advertisement statistics
	@Value
	public IAvdStatistics avdStatistics;
	// Advertisement context
	@Value
	public RpcAvdContext context;
	@Value(key = Avd.ID)
	public int id = 0;
	// If clicked
	@Value
	public boolean clicked = false;
	// Link text
	@Value
	public String linkText = "";
	@Value(key = THIRD_PARTY_ADV_XML_LINK)
	public String third_party_adv_xml_link;
	@Value(key = TYPE)
	public String type;

	/**
	 * The table has no primary key, so the same ad can be logged many times. linux_time is
	 * declared TIME, but getContentValues stores epoch milliseconds in it.
	 */
	public static String getSql() {
		return "CREATE TABLE " + Avd.TABLE + " (" + Avd.COLUMN_ID +
				" INTEGER," + Avd.COLUMN_CAMPAIGN_ID + " INTEGER," + //@formatter:off
				Avd.COLUMN_ORDER_ID + " INTEGER," + Avd.COLUMN_WACHED_ID + " TEXT," +
				Avd.COLUMN_SITE + " TEXT," + Avd.COLUMN_LINUX_TIME + " TIME);"; //@formatter:on
	}

	/**
	 * The UUID argument goes into the wached_id column, and millisecond into linux_time.
	 */
	public ContentValues getContentValues(final String UUID,
			final long millisecond, final String site) {
		final ContentValues values = new ContentValues();
		values.put(Avd.COLUMN_ID, id);
		values.put(Avd.COLUMN_CAMPAIGN_ID, campaign_id);
		values.put(Avd.COLUMN_ORDER_ID, order_id);
		values.put(Avd.COLUMN_WACHED_ID, UUID);
		values.put(Avd.COLUMN_LINUX_TIME, millisecond);
		values.put(Avd.COLUMN_SITE, site);
		return values;
	}

	@Override
	public void afterCreateFromJson(final JSONObject jsonObject) throws JSONException {
		// Files are read here because the files field carries no @Value annotation.
		files = jsonGetTypedArray(jsonObject, FILES, IviFile.CREATOR);
		if (jsonObject.has(PX_AUDIT) && !jsonObject.isNull(PX_AUDIT)) {
			final String param = jsonObject.getString(PX_AUDIT);
			// px_audit may arrive as one URL or as an array. A string form starting with '[' is
			// parsed as a JSON array, so "[\"a\",\"b\"]" becomes {"a","b"}, while "a" becomes
			// {"a"}. An empty string fails the length check and becomes {""}.
			if ((param.length() > 0) && (param.charAt(0) == '[')) {
				final JSONArray array = new JSONArray(param);
				px_audit = new String[array.length()];
				for (int i = 0; i < px_audit.length; i++) {
					px_audit[i] = array.getString(i);
				}
			} else {
				px_audit = new String[1];
				px_audit[0] = param;
			}
		}
		// Each quartile pixel is taken as a single string and wrapped in a one-element array; an
		// array value here is not split.
		if (jsonObject.has(PX_AUDIT_25) && !jsonObject.isNull(PX_AUDIT_25)) {
			px_audit_25 = new String[] { jsonObject.getString(PX_AUDIT_25) };
		}
		if (jsonObject.has(PX_AUDIT_50) && !jsonObject.isNull(PX_AUDIT_50)) {
			px_audit_50 = new String[] { jsonObject.getString(PX_AUDIT_50) };
		}
		if (jsonObject.has(PX_AUDIT_75) && !jsonObject.isNull(PX_AUDIT_75)) {
			px_audit_75 = new String[] { jsonObject.getString(PX_AUDIT_75) };
		}
		if (jsonObject.has(PX_AUDIT_100) && !jsonObject.isNull(PX_AUDIT_100)) {
			px_audit_100 = new String[] { jsonObject.getString(PX_AUDIT_100) };
		}
	}
}
