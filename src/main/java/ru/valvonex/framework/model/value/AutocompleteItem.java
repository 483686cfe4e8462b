/*
 * Search autocomplete suggestion with kind, id, title, country and year, bound to JSON through
 * @Value. It supplies the title as its string form and builds a secondary line from the year and
 * country.
 */
package ru.valvonex.framework.model.value;

import android.os.Parcelable;
import android.text.TextUtils;

import ru.valvonex.framework.model.GrandValue;
import ru.valvonex.framework.model.Value;

public class AutocompleteItem extends GrandValue {

	public static final Parcelable.Creator<AutocompleteItem> CREATOR = getCreator(AutocompleteItem.class);

	public static final String KIND = "kind";
	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String COUNTRY = "country";
	public static final String YEAR = "year";

	@Value(key = KIND)
	public int kind = 1;
	@Value(key = ID)
	public int id = 0;
	@Value(key = TITLE)
	public String title = null;
	@Value(key = COUNTRY)
	public String country;
	@Value(key = YEAR)
	public String year;

	@Override
	public String toString() {
		// The display text is the title alone, and it may be null.
		return title;
	}

	/**
	 * Joins year and country with ", ", skipping empty parts. For example, year "2010" and country
	 * "France" give "2010, France", only a country gives "France", and neither gives "".
	 */
	public String getSubTitle() {
		final StringBuilder sb = new StringBuilder();
		final String separator = ", ";
		if (!TextUtils.isEmpty(year)) {
			sb.append(year);
		}
		if (!TextUtils.isEmpty(country)) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(country);
		}
		return sb.toString();
	}

}
