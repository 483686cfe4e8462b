/*
 * Supplies the app's database through IAdvDatabase.Factory, and the factory can be passed in a
 * Parcel. It has no state, so writeToParcel writes nothing, and unparcelling just builds a new
 * factory that again returns Database.getInstance().
 */
package ru.valvonex.kids.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.model.IAdvDatabase;

public class DatabaseFactory implements IAdvDatabase.Factory {
    @Override
    public IAdvDatabase create() {
        return Database.getInstance();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static Parcelable.Creator<IAdvDatabase.Factory> CREATOR = new Parcelable.Creator<IAdvDatabase.Factory>() {
        @Override
        public IAdvDatabase.Factory createFromParcel(Parcel source) {
            return new DatabaseFactory();
        }

        @Override
        public IAdvDatabase.Factory[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };
}
