/*
 * Value object for an additional-data entry, such as its title, duration and files. Each field is
 * bound to a JSON key through @Value, and parcelling goes through the shared
 * GrandValue.getCreator.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcelable;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class AdditionalData extends GrandValue {
    public static final Parcelable.Creator<AdditionalData> CREATOR = getCreator(AdditionalData.class);

    public static final String TITLE = "title";
    public static final String ID = "id";
    public static final String DATA_TYPE = "data_type";
    public static final String DURATION = "duration";
    public static final String FILES = "files";

    @Value(key = DATA_TYPE)
    public String data_type;
    @Value(key = DURATION)
    public int duration;
    @Value(key = FILES)
    public IviFile[] files;
    @Value(key = ID)
    public int id;
    @Value(key = TITLE)
    public String title;
}
