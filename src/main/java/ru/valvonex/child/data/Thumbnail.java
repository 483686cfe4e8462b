/*
 * One image entry of content: its path, its type name and its pixel size. BaseContent picks among
 * these entries by type.
 */
package ru.valvonex.child.data;

import java.io.Serializable;

public class Thumbnail implements Serializable {
	private static final long serialVersionUID = 7361397608897745110L;
	
	public String path;
	public String type;
	public int height;
	public int width;


	/**
	 * The no-argument constructor leaves every field at its default, so they must be set
	 * afterwards.
	 */
	public Thumbnail(){

	}

	public Thumbnail(String path, String type, int height, int width){
		this.path = path;
		this.type = type;
		this.height = height;
		this.width = width;
	}

}
