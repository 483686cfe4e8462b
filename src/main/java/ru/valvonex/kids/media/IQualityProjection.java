/*
 * Maps a quality list index to a quality id and back.
 */
package ru.valvonex.kids.media;

public interface IQualityProjection {
	public int qualityIndexToId(int index);
	public int qualityIdToIndex(int id);
}
