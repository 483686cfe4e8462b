/*
 * Holds one statistics event, an int code and a Bundle of parameters, and converts it to and from
 * the BLOB that OfflineStatisticsProvider stores. getContentValues writes the whole object with
 * writeParcelable and marshals the bytes. create reverses this with unmarshall and readParcelable,
 * which goes through CREATOR and the Parcel constructor. writeToParcel and the Parcel constructor
 * must keep the same field order, or stored rows no longer read back.
 */
package ru.valvonex.kids.model.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class StatisticEvent implements Parcelable {
    public int what;
    public Bundle params;

    public StatisticEvent(int what, Bundle params) {
        this.what = what;
        this.params = params;
    }

    public StatisticEvent(Parcel parcel) {
        what = parcel.readInt();
        params = parcel.readBundle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(what);
        dest.writeBundle(params);
    }

    public static final Creator<StatisticEvent> CREATOR = new Creator<StatisticEvent>() {
        @Override
        public StatisticEvent createFromParcel(Parcel source) {
            return new StatisticEvent(source);
        }

        @Override
        public StatisticEvent[] newArray(int size) {
            return new StatisticEvent[size];
        }
    };

    public static StatisticEvent create(Cursor cursor) {
        final byte[] data = cursor.getBlob(cursor.getColumnIndex(OfflineStatisticsProvider.EVENT));

        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        // unmarshall leaves the position at the end of the data; rewinding to 0 lets
        // readParcelable start at the first byte.
        parcel.setDataPosition(0);

        final StatisticEvent event = parcel.readParcelable(StatisticEvent.class.getClassLoader());
        parcel.recycle();

        return event;
    }

    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();
        final Parcel parcel = Parcel.obtain();
        // writeParcelable puts the class name ahead of the fields, which is how create's
        // readParcelable finds CREATOR again.
        parcel.writeParcelable(this, 0);
        contentValues.put(OfflineStatisticsProvider.EVENT, parcel.marshall());
        parcel.recycle();

        return contentValues;
    }
}
