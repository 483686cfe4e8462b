/*
 * Genre filter values: fixed presets with numeric ids, plus an ANY entry that stands for no genre.
 * Genres sort by title.
 */
package ru.valvonex.child.data;

//Filter - Genre
public class Genre extends BaseEntity implements Comparable<Genre>{

	private static final long serialVersionUID = -9000441019861123568L;

	/**
	 * Marks the ANY entry; getId turns it into an empty string.
	 */
	private static final int SENTINEL_ID = -1;
	
	public static Genre RU=new Genre(179,"Русские мультфильмы");
	public static Genre FAIRY=new Genre(180,"Сказки");
	public static Genre WEST=new Genre(181,"Западные мультфильмы");
	public static Genre KID_FILMS=new Genre(182,"Детские фильмы");
	public static Genre ANIMALS=new Genre(186,"Про животных");
	public static Genre ANIME=new Genre(184,"Аниме");
	public static Genre KID_SONGS=new Genre(183,"Детские песни");
	/**
	 * ANY uses the sentinel id, so getId returns "" for it.
	 */
	public static Genre ANY=new Genre(SENTINEL_ID,"Любой жанр");
	
	public Genre(int id, String title) {
		Id = id;
		Title = title;
	}
	
	public String getId(){
		// Example: KID_FILMS returns "182", while ANY returns "".
		return (Id==SENTINEL_ID)?"":String.valueOf(Id);
	}

	@Override
	public int compareTo(Genre another) {
		// Sorts by Title using String.compareTo, which is case-sensitive and ignores locale.
		return Title.compareTo(another.Title);
	}
}
