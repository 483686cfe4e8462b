/*
 * Describes a person with names, a biography, a star flag, a portrait and a list of video strings,
 * built from JSON or a Parcel. getAvatar turns the portrait into a path and returns null when
 * there is no usable one. The postfix overload appends its suffix only when a path exists. The
 * Parcel constructor reads fields in writeToParcel's order, with the portrait as a nested
 * Parcelable and videos as a string array.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcel;
import android.text.TextUtils;

import org.json.JSONObject;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class Persone extends GrandValue {

	public static final String ID = "id";

  public static final String NAME = "name";

  public static final String ENG_TITLE = "eng_title";

  public static final String GEN_TITLE = "gen_title";

  public static final String BIO = "bio";

  public static final String IS_STAR = "is_star";

  public static final String PORTRAIT = "portrait";

	@Value(key=ID)
	public int id = 0;
	@Value(key=NAME)
	public String name = null;
	@Value(key=ENG_TITLE)
	public String eng_title = null;
	@Value(key=GEN_TITLE)
	public String gen_title = null;
	@Value(key=BIO)
	public String bio = null;
	@Value(key=IS_STAR)
	public boolean is_star = false;
	@Value(key=PORTRAIT)
	public Portrait portrait = null;
	/**
	 * Only the Parcel path fills this; the JSON constructor leaves it null.
	 */
	@Value
	public String[] videos;
	
	public Persone() {
		super();
	}
	
	public Persone(Parcel in) {
		id = in.readInt();
		name = in.readString();
		eng_title = in.readString();
		gen_title = in.readString();
		bio = in.readString();
		// readBoolean and writeBoolean are GrandValue helpers, used as a pair so that the stored
		// form matches on both sides.
		is_star = readBoolean(in);
		portrait = (Portrait) in.readParcelable(Portrait.class.getClassLoader());
		videos = in.createStringArray();
	}

	/** {@hide} **/
	public Persone(JSONObject json) {
		id = json.optInt(ID);
		name = jsonOptString(json, NAME);
		eng_title = jsonOptString(json, ENG_TITLE);
		gen_title = jsonOptString(json, GEN_TITLE);
		bio = jsonOptString(json, BIO);
		is_star = json.optBoolean(IS_STAR);
		// Builds the nested portrait with Portrait.CREATOR from the value under the "portrait"
		// key.
		portrait = jsonGetObject(json, PORTRAIT, Portrait.CREATOR);
    }
	
	public static final BaseCreator<Persone> CREATOR = new BaseCreator<Persone>() {
        
        public Persone createFromParcel(Parcel in) {
            return new Persone(in);
        }

        public Persone[] newArray(int size) {
            return new Persone[size];
        }
        
        @Override
		public Persone createFromJson(JSONObject json) {
			return new Persone(json);
		}
        
    };

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(eng_title);
		dest.writeString(gen_title);
		dest.writeString(bio);
		writeBoolean(dest, is_star);
		dest.writeParcelable(portrait, 0);
		dest.writeStringArray(videos);
	}

    /**
     * Получает путь к аватарке пользователя.
     * Если возвращаемое значение равно null, значит аватарки не существует.
     */
	public String getAvatar() {
		// A portrait whose path is null or empty counts as missing, so callers get null and never
		// an empty string.
		return (portrait != null && !TextUtils.isEmpty(portrait.path)) ? portrait.path : null;
	}

    /**
     * Получает путь к аватарке пользователя, определяя формат как postfix.
     * Если возвращаемое значение равно null, значит аватарки не существует.
     */
	public String getAvatar(String postfix) {
		final String avatar = getAvatar();
		// A path "/p/1" with postfix "_s" gives "/p/1_s"; a missing avatar stays null instead of
		// becoming "null_s".
		return (avatar == null) ? null : avatar + postfix;
	}
}
