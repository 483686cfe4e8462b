/*
 * Fixed two-way table: indexes 0, 1 and 2 map to ids 6, 5 and 3 and back; any other input gives
 * -1.
 */
package ru.valvonex.kids.media;

public class MobileQualityProjection implements IQualityProjection {
	@Override
	public int qualityIndexToId(int index) {
		switch (index) {
			case 0:
				return 6;
			case 1:
				return 5;
			case 2:
				return 3;
			default:
				return -1;
		}
	}

	@Override
	public int qualityIdToIndex(int id) {
		switch (id) {
			case 6:
				return 0;
			case 5:
				return 1;
			case 3:
				return 2;
			default:
				return -1;
		}
	}
}
