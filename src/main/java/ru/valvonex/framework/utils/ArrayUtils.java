/*
 * Adds one string-array joiner to the commons-lang3 ArrayUtils so callers reach both through one
 * class.
 */
package ru.valvonex.framework.utils;

/**
 * The array helpers of commons-lang3 (isEmpty, remove, indexOf, reverse ...) plus the joining of
 * two string arrays.
 */
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {

    /**
     * The items of a, then those of b; a null array counts as empty, and two nulls give null.
     */
    public static String[] concatenateStringArrays(String[] a, String[] b) {
        // Example: {"a"} and {"b", "c"} give {"a", "b", "c"}.
        return addAll(a, b);
    }
}
