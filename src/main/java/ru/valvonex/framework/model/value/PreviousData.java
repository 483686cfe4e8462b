/*
 * Holds four maps of string keys to integer counts, named month, week, day and hour, and converts
 * them to a nested JSON object or to a Parcel. In the Parcel, writeMap writes each map and readMap
 * reads it back. Both sides use the fixed order month, week, day, hour.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviousData implements Parcelable {

    public Map<String, Integer> month;
    public Map<String, Integer> week;
    public Map<String, Integer> day;
    public Map<String, Integer> hour;

    /**
     * Builds one JSON object per map under "month", "week", "day" and "hour", copying every entry
     * as key and value.
     */
    public JSONObject toJsonObject() throws JSONException {
        final JSONObject jMainObj = new JSONObject();

        final JSONObject jMonthObj = new JSONObject();
        for (String key : month.keySet()) {
            jMonthObj.put(key, month.get(key));
        }
        jMainObj.put("month", jMonthObj);

        final JSONObject jWeekObj = new JSONObject();
        for (String key : week.keySet()) {
            jWeekObj.put(key, week.get(key));
        }
        jMainObj.put("week", jWeekObj);

        final JSONObject jDayObj = new JSONObject();
        for (String key : day.keySet()) {
            jDayObj.put(key, day.get(key));
        }
        jMainObj.put("day", jDayObj);

        final JSONObject jHoursObj = new JSONObject();
        for (String key : hour.keySet()) {
            jHoursObj.put(key, hour.get(key));
        }
        jMainObj.put("hour", jHoursObj);

        return jMainObj;
    }

    public PreviousData() {
    }

    public PreviousData(Parcel in) {
        month = readMap(in);
        week = readMap(in);
        day = readMap(in);
        hour = readMap(in);
    }

    /**
     * A size of -1 marks a null map and yields null. Otherwise that many string-and-int pairs
     * follow, so a size of 0 gives an empty map rather than null.
     */
    public static Map<String, Integer> readMap(Parcel in) {
        Map<String, Integer> returnedMap = null;
        final int size = in.readInt();
        if (size != -1) {
            returnedMap = new HashMap<String, Integer>();
            for (int i = 0; i < size; i++) {
                returnedMap.put(in.readString(), in.readInt());
            }
        }
        return returnedMap;
    }

    public static void writeMap(Parcel dest, int flags, Map<String, Integer> map) {
        // A map {"a"=2} is written as 1, "a", 2, and a null map as the single int -1.
        dest.writeInt((map == null) ? -1 : map.size());
        if (map != null) {
            // Keys are written in the map's iteration order; readMap rebuilds a HashMap, so that
            // order does not carry over.
            for (String key : map.keySet()) {
                dest.writeString(key);
                dest.writeInt(map.get(key));
            }
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMap(dest, flags, month);
        writeMap(dest, flags, week);
        writeMap(dest, flags, day);
        writeMap(dest, flags, hour);
    }

    public static final Creator<PreviousData> CREATOR = new Creator<PreviousData>() {
        public PreviousData createFromParcel(Parcel in) {
            return new PreviousData(in);
        }

        public PreviousData[] newArray(int size) {
            return new PreviousData[size];
        }
    };
}
