/*
 * Parcelable value with a time window, title, remote id and type, built from JSON by the
 * GrandValue framework. The framework fills the annotated fields, and the afterCreateFromJson
 * override then sets from and to to epoch milliseconds parsed from strings in the pattern
 * yyyy-MM-dd HH:mm:ss.
 */
package ru.valvonex.kids.model.value;

import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class FvodOptions extends GrandValue {

    public static final String FROM = "from";
    public static final String TO = "to";
    public static final String TITLE = "title";
    public static final String TYPE = "type";
    public static final String REMOTE_ID = "remote_id";
    /**
     * Shared and mutable. It parses with the Russian locale and the JVM's default time zone, so
     * the same string gives different milliseconds on devices set to different zones.
     */
    public static SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru"));
    public static final Parcelable.Creator<FvodOptions> CREATOR = getCreator(FvodOptions.class);

    @Value
    public long from;
    @Value
    public long to;
    @Value(key = TITLE)
    public String title;
    @Value(key = REMOTE_ID)
    public int remote_id;
    @Value(key = TYPE)
    public String type;

    /**
     * Both fields are parsed in one try block. A missing or null key is skipped. A parse failure
     * on from also skips to, and the exception is dropped, so both fields keep the values they
     * already had.
     */
    @Override
    public void afterCreateFromJson(JSONObject jsonObject) throws JSONException {
        try {
            if (jsonObject.has(FROM) && !jsonObject.isNull(FROM)) {
                Calendar c = new GregorianCalendar();
                // The Calendar only converts the parsed Date into milliseconds since the epoch.
                c.setTime(SIMPLE_DATE_FORMAT.parse(jsonObject.getString(FROM)));
                from = c.getTimeInMillis();
            }
            if (jsonObject.has(TO) && !jsonObject.isNull(TO)) {
                Calendar c = new GregorianCalendar();
                c.setTime(SIMPLE_DATE_FORMAT.parse(jsonObject.getString(TO)));
                to = c.getTimeInMillis();
            }
        } catch (Exception ignored) {
        }
    }
}
