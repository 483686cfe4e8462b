/*
 * A country entity whose natural order is by title.
 */
package ru.valvonex.child.data;

public class Country extends BaseEntity implements Comparable<Country>  {
	
	private static final long serialVersionUID = 2210986715715586897L;

	public Country(int id, String title) {
		Id = id;
		Title = title;
	}
	
	//We sort country alphabetically
	@Override
	public int compareTo(Country another) {
		// String.compareTo compares char values, so the order is case-sensitive and ignores locale
		// rules.
		return Title.compareTo(another.Title);
	}

}
