/*
 * Plain holder whose constructor copies every DRM field as given. Only the authorization flag has
 * a public getter, and the title is package-private so LVMediaMetadata can read it directly.
 */
package com.drataza.lvmediaplayer;

/**
 * DRM state of the media, filled in place by the native player or metadata retriever: the rights
 * and their limits, and the content description the protected file carries.
 */
public class DRMInfos
{
    private boolean isProtected;
    private boolean isExpired;
    private boolean authorized;
    private boolean isUnlimited;
    private int playCount;
    private long expiryDate;
    private int validityPeriod;
    private int remainingPlayCount;
    private boolean canCopy;
    /**
     * Package-private rather than private, so LVMediaMetadata.getMediaTitle can read it without a
     * getter.
     */
    String title;
    private String author;
    private String copyright;
    private String description;
    private String rating;

    /**
     * Values are stored unchanged, null strings included, with no range checks on counts, periods
     * or dates.
     */
    public DRMInfos(boolean isProtected, boolean isExpired, boolean authorized, boolean isUnlimited, int playCount,
            long expiryDate, int validityPeriod, int remainingPlayCount, boolean canCopy, String title, String author,
            String copyright, String description, String rating)
    {
        this.isProtected = isProtected;
        this.isExpired = isExpired;
        this.authorized = authorized;
        this.isUnlimited = isUnlimited;
        this.playCount = playCount;
        this.expiryDate = expiryDate;
        this.validityPeriod = validityPeriod;
        this.remainingPlayCount = remainingPlayCount;
        this.canCopy = canCopy;
        this.title = title;
        this.author = author;
        this.copyright = copyright;
        this.description = description;
        this.rating = rating;
    }

    /**
     * @return true when the content may be played
     */
    public boolean getAuthorized()
    {
        return authorized;
    }
}
