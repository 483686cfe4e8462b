/*
 * Groups advertisements of one placement type, parsed from a JSON array of ad objects. Build flags
 * can duplicate a lone ad or swap the third slot for an empty VAST ad.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.utils.L;

public class AvdList extends GrandValue {

	/**
	 * Integer placement codes, distinct from the string TYPE values on Avd.
	 */
	public static final int TYPE_PREROLL = 1;
	public static final int TYPE_PAUSEROLL = 2;
	public static final int TYPE_MIDROLL = 3;
	public static final int TYPE_POSTROLL = 4;
	public static final int TYPE_POSTROLL_PAUSE = 5;

	public final static Parcelable.Creator<AvdList> CREATOR = getCreator(AvdList.class);
	@Value
	public int type;
	@Value
	public Avd[] avds;

	public AvdList() {
	}

	public AvdList(final int type, final Avd[] avds) {
		this.type = type;
		this.avds = avds;
	}

	public AvdList(final JSONArray advJSONArray, final int type) throws JSONException {
		// A null array yields an empty avds array rather than null.
		int len = (advJSONArray == null) ? 0 : advJSONArray.length();
		boolean moreThanOne = false;
		// When the flag is set, a single ad is doubled: len becomes 2 and slot 1 is parsed again
		// from element 0, giving a separate Avd with the same data.
		if ((len == 1) && BaseBuildConfiguration.moreThanOneAdvertisement) {
			len = 2;
			moreThanOne = true;
		}
		avds = new Avd[len];
		this.type = type;
		for (int idx = 0; idx < avds.length; idx++) {
			L.dTag("AVD", "Creating adv. Index: ", idx);
			if ((idx > 0) && moreThanOne) {
				avds[idx] = GrandValue.createFromJson(advJSONArray.getJSONObject(0),
						Avd.class);
			} else {
				avds[idx] = GrandValue.createFromJson(advJSONArray.getJSONObject(idx),
						Avd.class);
			}
			// Reached only when the array has at least three entries, because the duplication case
			// stops at length 2. The parsed third ad is replaced by a blank Avd whose content_type
			// is vast, unless useTestXmlForVast is -1.
			if ((idx == 2) && BaseBuildConfiguration.secondAdvertisementVast) {
				if (BaseBuildConfiguration.useTestXmlForVast != -1) {
					L.dTag("AVD", "Creating adv. Index: ", idx);
					avds[idx] = new Avd();
					avds[idx].content_type = Avd.CONTENT_TYPE_VAST;
				}
			}
		}
	}
}
