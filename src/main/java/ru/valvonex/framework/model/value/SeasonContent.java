/*
 * One season of a series: its name, which is its number as text, and its episode count, where -1
 * means unknown. A season is parcelled as a string and then an int, and seasons sort numerically
 * by name.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;

public class SeasonContent extends GrandValue implements Comparable <SeasonContent> {
    public String name;
    public int    episodesCount = DEFAULT_EPISODES_COUNT;

    /**
     * Reads nothing from the JSON, so name stays null and episodesCount stays -1.
     */
    public SeasonContent(JSONObject object) {
    }

    public SeasonContent(final Parcel in) {
        name = in.readString();
        episodesCount = in.readInt();
    }

    public static final BaseCreator<SeasonContent> CREATOR = new BaseCreator<SeasonContent>() {
        public SeasonContent createFromParcel(Parcel source) {
            return new SeasonContent(source);
        }

        @Override
        public SeasonContent createFromJson(JSONObject jsonObject) {
            return new SeasonContent(jsonObject);
        }

        public SeasonContent[] newArray(int size) {
            return new SeasonContent[size];
        }
    };

    public static final int DEFAULT_EPISODES_COUNT = -1;

    public SeasonContent(String name, int episodesCount) {
        this.name = name;
        this.episodesCount = episodesCount;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(episodesCount);
    }

    /**
     * Names are parsed as integers, so "2" sorts before "10", which string order would reverse. A
     * non-numeric or null name throws NumberFormatException.
     */
    public int compareTo(SeasonContent another) {
        int curName = Integer.parseInt(name);
        int anotherName = Integer.parseInt(another.name);
        return curName < anotherName ? -1 : curName > anotherName ? 1 : 0;
    }
}
