/*
 * A curated selection of content, with thumbnails and counts of compilations and content. It also
 * defines preset selections by gender and age band.
 */
package ru.valvonex.child.data;

import java.util.List;

public class Selection extends BaseEntity {
	
	private static final long serialVersionUID = -3764727490259112781L;

	/**
	 * Presets for girls, boys or any child, either across all ages or for the bands up to 6, 7 to
	 * 12 and 13 to 16, as their titles state. Each has a fixed numeric id.
	 */
	public static Selection GIRL_ANY = new Selection(884, "Для девочек всех возрастов");
	public static Selection BOY_ANY = new Selection(883, "Для мальчиков всех возрастов");
	public static Selection GIRL_16 = new Selection(874, "Для девочек от 13 до 16 лет");
	public static Selection GIRL_12 = new Selection(873, "Для девочек от 7 до 12 лет");
	public static Selection GIRL_6 = new Selection(872, "Для девочек до 6 лет");
	public static Selection BOY_16 = new Selection(871, "Для мальчиков от 13 до 16 лет");
	public static Selection BOY_12 = new Selection(870, "Для мальчиков от 7 до 12 лет");
	public static Selection BOY_6 = new Selection(869, "Для мальчиков до 6 лет");
	public static Selection ANY_16 = new Selection(868, "Для детей от 13 до 16 лет");
	public static Selection ANY_12 = new Selection(867, "Для детей от 7 до 12 лет");
	public static Selection ANY_6 = new Selection(866, "Для детей до 6 лет");
	

	public List<Thumbnail> thumbs;
	/**
	 * Counts start at 0 until data fills them.
	 */
	public int compilationCount = 0;
	public int contentCount = 0;

	public String getThumbUrl() {
		// Uses the first thumbnail's path. It returns null when the list is null or empty.
		return (thumbs != null && thumbs.size() > 0) ? thumbs.get(0).path : null;
	}

	public Selection(int id, String title) {
		super(id, title);
	}
}
