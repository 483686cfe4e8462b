/*
 * A playable stream of one video: its format name and its URL. The class also defines the known
 * format names.
 */
package ru.valvonex.child.data;

public class Content extends BaseEntity {
	private static final long serialVersionUID = -4229135463022282426L;
		
	public static final String HD = "MP4-HD720";
	public static final String HQ = "MP4-SHQ";
	public static final String HI = "MP4-hi";
	public static final String LOW = "MP4-lo";
	public static final String MOBILE = "MP4-mobile";
	public static final String LOW_MOBILE = "MP4-low-mobile";
	
	/**
	 * Lists the formats from highest to lowest quality, except that LOW_MOBILE comes before
	 * MOBILE.
	 */
	public static final String[] MAS_QUALITY = {HD, HQ, HI, LOW, LOW_MOBILE, MOBILE};

	public String format;
	public String url;
	
	public Content(int id, String format, String url) {
		Id = id;
		this.format = format;
		this.url = url;
	}

}
