/*
 * Holds the current catalog filter: selection, gender, age and genre. Gender and age start from
 * UserSettings and are written back there when changed. Selection and genre live only in memory.
 */
package ru.valvonex.child.data;

import ru.valvonex.child.UserSettings;

public class FilterEntity {
	private Selection mSelection;
	private Gender mGender;
	private Age mAge;
	private Genre mGenre = Genre.ANY;
	private UserSettings mSettings;

	public FilterEntity(UserSettings settings) {
		super();
		mSettings=settings;
		// Stored ids are mapped back to objects; for gender, an unknown id becomes Gender.ANY.
		mGender = Gender.getById(mSettings.getGenderId());
		mAge=Age.getAgeById(mSettings.getAgeId());
	}

	public Selection getSelection() {
		return mSelection;
	}

	public void setSelection(Selection val) {
		mSelection = val;
	}

	public Gender getGender() {
		return mGender;
	}

	/**
	 * A null value is ignored. Any other value is also saved to settings by id.
	 */
	public void setGender(Gender val) {
		if (val != null) {
			mGender = val;
			mSettings.setGenderId(mGender.Id);
		}
	}

	public Age getAge() {
		return mAge;
	}

	public void setAge(Age val) {
		if (val != null) {
			mAge = val;
			mSettings.setAgeId(mAge.Id);
		}
	}

	public Genre getGenre() {
		return mGenre;
	}

	/**
	 * Unlike gender and age, the genre is not written to settings, so each new FilterEntity starts
	 * at Genre.ANY.
	 */
	public void setGenre(Genre val) {
		if (val != null) {
			mGenre = val;
		}
	}
}
