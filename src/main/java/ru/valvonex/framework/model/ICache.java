/*
 * Stores and returns byte data keyed by a URI string; one read variant also takes a compressedTime
 * value.
 */
package ru.valvonex.framework.model;

public interface ICache {

    void saveCacherData(final String uri, final String text, final byte[] compressed);
    void saveCacherData(final String uri, final byte[] parsedData);

    byte[] getCacherData(final String uri);

    byte[] getCacherData(final String uri, final long compressedTime);
}
