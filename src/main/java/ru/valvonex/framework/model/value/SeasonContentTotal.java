/*
 * Builds the season list of a series from a JSON array of season numbers plus an optional map from
 * season number to episode count. It is parcelled as a typed array of SeasonContent. Each listed
 * season gets one SeasonContent, with -1 episodes when its count is unknown. getSeasonContents
 * sorts the array in place into numeric order before returning it.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

public class SeasonContentTotal extends GrandValue {
    public static final String SESONS                = "seasons";
    public static final String SEASON_CONTENT_TOTAL  = "seasons_content_total";
    public              SeasonContent[] seasonContents;

    /**
     * Example: seasons [2,1] with seasons_content_total {"1":10,"2":8} give ("2",8) and ("1",10),
     * and without the map both get -1. A missing seasons array gives an empty array.
     */
    public SeasonContentTotal(JSONObject object) {
        int[] seasons = jsonGetIntArray(object, SESONS);
        int numSeasons = seasons == null ? 0 : seasons.length;
        seasonContents = new SeasonContent[numSeasons];
        // Without the count map every slot is filled below with an unknown count.
        if (object.has(SEASON_CONTENT_TOTAL)) {
            JSONObject seasonContentTotalObj;
            try {
                seasonContentTotalObj = object.getJSONObject(SEASON_CONTENT_TOTAL);
                if (seasonContentTotalObj != null) {
                    // A season missing from the map throws at that index. It is logged, earlier
                    // slots are kept and later ones are filled below with an unknown count.
                    for (int i = 0; i < numSeasons; i++) {
                        String number = Integer.toString(seasons[i]);
                        int episodesCount = seasonContentTotalObj.getInt(number);
                        seasonContents[i] = new SeasonContent(number, episodesCount);
                    }
                }
            } catch (JSONException e) {
                L.e(e);
            }
        }
        // Fills every slot the map left empty, so after JSON construction no element is null.
        for (int i = 0; i < numSeasons; i++) {
            if (seasonContents[i] == null) {
                seasonContents[i] = new SeasonContent(Integer.toString(seasons[i]), SeasonContent.DEFAULT_EPISODES_COUNT);
            }
        }
    }

    public SeasonContentTotal(Parcel source) {
        // Matches writeToParcel, which writes only this array.
        seasonContents = source.createTypedArray(SeasonContent.CREATOR);
    }

    public static final BaseCreator<SeasonContentTotal> CREATOR = new BaseCreator<SeasonContentTotal>() {

        public SeasonContentTotal createFromParcel(Parcel source) {
            return new SeasonContentTotal(source);
        }

        @Override
        public SeasonContentTotal createFromJson(JSONObject jsonObject) {
            return new SeasonContentTotal(jsonObject);
        }

        public SeasonContentTotal[] newArray(int size) {
            return new SeasonContentTotal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(seasonContents, 0);
    }

    /**
     * Sorts the stored array itself, so later callers and a later parcel also see the sorted
     * order. The same array is returned, not a copy.
     */
    public SeasonContent[] getSeasonContents() {
        Arrays.sort(seasonContents);
        return seasonContents;
    }

    public boolean hasSeasonContents() {
        return !BaseUtils.isEmpty(seasonContents);
    }
}
