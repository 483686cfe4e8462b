/*
 * Serial content that lists its episodes and seasons; it extends BaseContent with these two lists.
 */
package ru.valvonex.child.data;

import java.util.List;

public class Compilation extends BaseContent {
	
	private static final long serialVersionUID = -8467641840464377249L;
	public List<Video> compilationsList;
	public List<Season> seasons;


	public Compilation(int id, String title) {
		super(id, title);
		this.Id = id;
		this.Title = title;
		// Always marked serial, so Playlist.init loads its episodes by compilation and groups them
		// by season.
		this.isSerial = true;
	}

	@Override
	public String toString() {
		return String.format("Compliation (Id: %d, Title: %s)", Id, Title);
	}
}
