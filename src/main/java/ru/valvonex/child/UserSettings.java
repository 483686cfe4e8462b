/*
 * Keeps age, gender and quality in memory, loads them from preferences once in the constructor,
 * and writes each change back at once with a synchronous commit.
 */
package ru.valvonex.child;

import android.content.SharedPreferences;

import ru.valvonex.child.ui.player.Quality;

public class UserSettings {
	private SharedPreferences mPref;
	private int mAgeId    = Tags.DEF;
	private int mGenderId = Tags.DEF;
	private int mQuality  = Quality.toInt(Quality.medium);

	private static class Tags {
		public final static String AGE     = "age";
		public final static String GENDER  = "gender";
		public final static String QUALITY = "quality";
		/**
		 * Marks a value as unset; hasAge and hasGender compare against it.
		 */
		public final static int DEF = -2;
	}
	
	public UserSettings(SharedPreferences pref) {
		mPref = pref;
		mAgeId = mPref.getInt(Tags.AGE, Tags.DEF);
		mGenderId = mPref.getInt(Tags.GENDER, Tags.DEF);
		// Falls back to medium quality when no value is stored.
		mQuality = mPref.getInt(Tags.QUALITY, mQuality);
	}
	
	public boolean hasAge() { return Tags.DEF != mAgeId; }
	public int getAgeId() { return mAgeId; }
	public void setAgeId(int val){
		// Unchanged values are not written. commit blocks the calling thread until the write
		// finishes.
		if ( mAgeId != val ) {
			mAgeId = val;
			mPref.edit().putInt(Tags.AGE, mAgeId).commit();
		}
	}  
	
	public boolean hasGender() { return Tags.DEF != mGenderId; }
	public int getGenderId() { return mGenderId; }
	public void setGenderId(int val){
		if ( mGenderId != val ) {
			mGenderId = val;
			mPref.edit().putInt(Tags.GENDER, mGenderId).commit();
		}
	}
	
	public Quality getQuality(){
		return Quality.fromInt(mQuality);
	}
	
	/**
	 * Unlike age and gender, this always writes, even when the value is unchanged.
	 */
	public void setQuality(Quality quality){
		mQuality = Quality.toInt(quality);
		mPref.edit().putInt(Tags.QUALITY, mQuality).commit();
	}
}
