/*
 * A promoted item with a link, a weight, text and images for several platforms. Two methods choose
 * which image to show.
 */
package ru.valvonex.child.data;

public class Promotion extends BaseEntity {

	private static final long serialVersionUID = -7838130616307471554L;
	
	public int contentId = -1;
	public Thumbnail imageIPad;
	public Thumbnail imageIPhone;
	public Thumbnail imageWP7;
	public Thumbnail imageOdnoklasniki;
	public String link;
	public int weight;
	public String text;
	public boolean isSerial;

	public Promotion(int id) {
		Id = id;
	}

	/**
	 * Prefers the iPad image, then the iPhone image, and returns null if there is neither.
	 */
	public Thumbnail getThumbnail() {
		if (imageIPad != null) {
			return imageIPad;
		} else if (imageIPhone != null) {
			return imageIPhone;
		}

		return null;
	}

	/**
	 * Uses the same preference order as getThumbnail.
	 */
	public Thumbnail getThumbnailLandscape() {
		if (imageIPad != null) {
			return imageIPad;
		} else if (imageIPhone != null) {
			return imageIPhone;
		}

		return null;
	}
}
