/*
 * Five playback quality levels, from hd down to low. toInt and fromInt map them to and from the
 * numbers 1 to 5, with hd as 5. toString returns a short label fragment for each level.
 */
package ru.valvonex.child.ui.player;

public enum Quality {
    hd,
    xHigh,
    high,
    medium,
    low;

    /**
     * Inverse of fromInt for every level, so fromInt(toInt(x)) returns x; the default branch
     * cannot be reached with a non-null value, and switching on null throws NullPointerException.
     */
    public static int toInt(Quality qality) {
        int ret;
        switch (qality) {
            case hd:
                ret = 5;
                break;
            case xHigh:
                ret = 4;
                break;
            case high:
                ret = 3;
                break;
            case medium:
                ret = 2;
                break;
            case low:
                ret = 1;
                break;
            default:
                ret = 2;
                break;
        }
        return ret;
    }

    /**
     * Any number outside 1 to 5 falls back to medium; for example, fromInt(0) and fromInt(9) both
     * give medium.
     */
    public static Quality fromInt(int qality) {
        Quality ret;
        switch (qality) {
            case 5:
                ret = Quality.hd;
                break;
            case 4:
                ret = Quality.xHigh;
                break;
            case 3:
                ret = Quality.high;
                break;
            case 2:
                ret = Quality.medium;
                break;
            case 1:
                ret = Quality.low;
                break;
            default:
                ret = Quality.medium;
                break;
        }
        return ret;
    }

    /**
     * Returns a label fragment for the level; the xHigh text starts with a space, and hd returns
     * "720p" instead of a word.
     */
    public static String toString(Quality qality) {
        String ret;
        switch (qality) {
            case hd:
                ret = "720p";
                break;
            case xHigh:
                ret = " более высокого";
                break;
            case high:
                ret = "высокого";
                break;
            case medium:
                ret = "среднего";
                break;
            case low:
                ret =  "низкого";
                break;
            default:
                ret = "";
                break;
        }
        return ret;
    }
}
