/*
 * Adds an array of short content entries to RecomendationInfo, built from JSON, from a Parcel or
 * directly from an id and an array. Each constructor and writeToParcel go to the superclass first.
 * The Parcel therefore carries the base fields before the typed content array.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;

public class MovieRecomendationInfo extends RecomendationInfo {

	public ShortContentInfo[] content;

	public MovieRecomendationInfo() {
		super();
	}

	/**
	 * @param id        запроса
	 * @param contents  информация о контенте
	 */
	public MovieRecomendationInfo(String id, ShortContentInfo[] contents) {
		super(id);
		// Keeps the caller's array reference as given.
		this.content = contents;
	}

	/** {@hide} **/
	public MovieRecomendationInfo(JSONObject json) {
		super(json);
		// Entries come from the "content" key, each built by ShortContentInfo.CREATOR.
		content = jsonGetTypedArray(json, "content", ShortContentInfo.CREATOR);
	}

	public static final GrandValue.BaseCreator<MovieRecomendationInfo> CREATOR = new GrandValue.BaseCreator<MovieRecomendationInfo>() {
		@Override
		public MovieRecomendationInfo createFromParcel(Parcel in) {
			return new MovieRecomendationInfo(in);
		}

		@Override
		public MovieRecomendationInfo[] newArray(int size) {
			return new MovieRecomendationInfo[size];
		}

		@Override
		public MovieRecomendationInfo createFromJson(JSONObject json) {
			return new MovieRecomendationInfo(json);
		}
	};

	public MovieRecomendationInfo(Parcel in) {
		super(in);
		content = in.createTypedArray(ShortContentInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeTypedArray(content, 0);
	}
}
