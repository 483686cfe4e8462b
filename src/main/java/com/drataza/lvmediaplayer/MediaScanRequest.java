/*
 * Immutable pair of a path and a request id, both fixed in the constructor.
 */
package com.drataza.lvmediaplayer;

/**
 * A media the client asks the metadata service to scan, carried as the obj of a scan command.
 */
final class MediaScanRequest
{
    private final String path;
    private final long requestId;

    MediaScanRequest(String path, long requestId)
    {
        this.path = path;
        this.requestId = requestId;
    }

    String getPath()
    {
        return path;
    }

    long getRequestId()
    {
        return requestId;
    }
}
