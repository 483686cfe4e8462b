/*
 * Declares a store of Avd entries grouped by key and type, with a Parcelable Factory that creates
 * store instances.
 */
package ru.valvonex.framework.model;

import android.os.Parcelable;

import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.PreviousData;

public interface IAdvDatabase {
    interface Factory extends Parcelable {
        IAdvDatabase create();
    }

    String[] getIds(final String key, final String type);
    void addAvd(final Avd avd, final String key, final String type);
    PreviousData getPrevious(final String key);
    long lastAdv();
}
