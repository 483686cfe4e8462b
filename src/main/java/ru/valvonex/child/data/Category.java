/*
 * A catalog category, given by id and title, that holds its own list of genres.
 */
package ru.valvonex.child.data;

import java.util.ArrayList;
import java.util.List;

public class Category extends BaseEntity {

	private static final long serialVersionUID = 1847470299779126560L;
	/**
	 * Starts as an empty list, never null, so callers can add genres directly.
	 */
	public List<Genre> genres = new ArrayList<Genre>();

	public Category(int id, String title) {
		Id = id;
		Title = title;
	}
}
