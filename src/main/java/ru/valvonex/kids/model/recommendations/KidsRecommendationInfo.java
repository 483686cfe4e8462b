/*
 * Recommendation value that adds a ShortContentInfo array to the base RecomendationInfo. It can be
 * built from JSON, from an id plus an array, or from a Parcel. The CREATOR routes both Parcel and
 * JSON creation to the matching constructors.
 */
package ru.valvonex.kids.model.recommendations;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;
import ru.valvonex.framework.model.value.RecomendationInfo;
import ru.valvonex.framework.model.value.ShortContentInfo;

public class KidsRecommendationInfo extends RecomendationInfo {
    @Value
    public ShortContentInfo[] content;

    public static final GrandValue.BaseCreator<KidsRecommendationInfo> CREATOR = new GrandValue.BaseCreator<KidsRecommendationInfo>() {
        @Override
        public KidsRecommendationInfo createFromParcel(Parcel source) {
            return new KidsRecommendationInfo(source);
        }

        @Override
        public KidsRecommendationInfo[] newArray(int size) {
            return new KidsRecommendationInfo[size];
        }

        @Override
        public KidsRecommendationInfo createFromJson(JSONObject json) {
            return new KidsRecommendationInfo(json);
        }
    };

    public KidsRecommendationInfo() {
    }

    public KidsRecommendationInfo(JSONObject object) {
        super(object);
        content = jsonGetTypedArray(object, "content", ShortContentInfo.CREATOR);
    }

    public KidsRecommendationInfo(String id, ShortContentInfo[] content) {
        super(id);
        this.content = content;
    }

    public KidsRecommendationInfo(Parcel in) {
        super(in);
        // Reads the base fields first and then the array, in the same order writeToParcel writes
        // them.
        content = in.createTypedArray(ShortContentInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor must read in this same order, or
        // the fields will be misread.
        dest.writeTypedArray(content, 0);
    }
}
