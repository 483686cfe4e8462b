/*
 * Carries the recent-display counts that Database.getPrevious fills for the hour, day, week and
 * month windows, and writes them as one JSON object. Each window becomes a nested object under its
 * own key, mapping a column value to its count, for example {"hour":{"42":2}}. All four maps must
 * be set before toJsonObject runs, because it reads every map's keys.
 */
package ru.valvonex.child.data.db;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviousData {

    public Map<String, Integer> week;
    public Map<String, Integer> day;
    public Map<String, Integer> hour;
    public Map<String, Integer> month;

    public JSONObject toJsonObject() throws JSONException {
        JSONObject mainObject = new JSONObject();
        JSONObject object = new JSONObject();
        for (String string : month.keySet()) {
            object.put(string, month.get(string));
        }
        mainObject.put("month", object);

        object = new JSONObject();
        for (String string : week.keySet()) {
            object.put(string, week.get(string));
        }
        mainObject.put("week", object);

        object = new JSONObject();
        for (String string : day.keySet()) {
            object.put(string, day.get(string));
        }
        mainObject.put("day", object);

        object = new JSONObject();
        for (String string : hour.keySet()) {
            object.put(string, hour.get(string));
        }
        mainObject.put("hour", object);

        return mainObject;
    }
}
