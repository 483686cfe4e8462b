/*
 * Holds a playable stream's URL, type and session id in a form Android components can pass to each
 * other as a Parcelable.
 */
package ru.valvonex.client.media.base;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoUrl implements Parcelable
{
    public String url = null;
    public String type = null;
    public String sessionId = null;
    public boolean isLocalStorage = false;

    public static final Parcelable.Creator<VideoUrl> CREATOR = new Parcelable.Creator<VideoUrl>()
    {
        public VideoUrl createFromParcel(Parcel in)
        {
            return new VideoUrl(in);
        }

        public VideoUrl[] newArray(int size)
        {
            return new VideoUrl[size];
        }
    };

    public VideoUrl()
    {

    }

    /**
     * Reads the three strings in the order writeToParcel writes them. isLocalStorage is not in the
     * parcel, so a rebuilt copy has it false.
     */
    public VideoUrl(Parcel in)
    {
        this.url = in.readString();
        this.type = in.readString();
        this.sessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(url);
        dest.writeString(type);
        dest.writeString(sessionId);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
