/*
 * Maps quality ids to indices and back: ids 1 and 2 both become index 2, 3 becomes 1 and 4 becomes
 * 0. Index 2 maps back to id 1, so id 2 does not round-trip. Unknown values give -1.
 */
package ru.valvonex.kids.media;

public class WifiQualityProjection implements IQualityProjection {

    @Override
    public int qualityIdToIndex(final int quality) {
        int index = -1;

        if(quality == 1 || quality == 2) {
            index = 2;
        } else if(quality == 3) {
            index = 1;
        } else if (quality == 4) {
            index = 0;
        }

        return index;
    }

    @Override
    public int qualityIndexToId(final int qualityIndex) {
        int quality = -1;

        switch(qualityIndex) {
            case 2:
                quality = 1;
                break;
            case 1:
                quality = 3;
                break;
            case 0:
                quality = 4;
                break;
        }

        return quality;
    }
}
