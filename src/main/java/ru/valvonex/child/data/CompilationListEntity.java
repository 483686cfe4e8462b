/*
 * One row in a compilation list: either a section header or a video, with display text and a
 * season number.
 */
package ru.valvonex.child.data;

public class CompilationListEntity extends BaseEntity {

	private static final long serialVersionUID = 1341077584385790036L;

	public Video videoEntity;
	public boolean isSection;
	public String thumb;
	public String meta;
	/**
	 * Integer.MIN_VALUE is the default until a season number is assigned.
	 */
	public int season = Integer.MIN_VALUE;
}
