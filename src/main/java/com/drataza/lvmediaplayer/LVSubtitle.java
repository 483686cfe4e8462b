/*
 * Starts with a placeholder text and format -1. getText returns the placeholder until setText
 * decodes the native bytes with a charset the caller picks.
 */
package com.drataza.lvmediaplayer;

import java.io.UnsupportedEncodingException;

/**
 * The current subtitle. The native player fills its format and raw bytes; setText decodes them
 * with the charset that LVMediaPlayer.getSubtitle picks for the format.
 */
public class LVSubtitle
{
    private int format = -1;
    private byte[] rawText;
    private String text;

    /**
     * @param text shown until the native player fills the subtitle; also its raw bytes
     */
    public LVSubtitle(String text)
    {
        this.text = text;
        // getBytes uses the platform default charset.
        this.rawText = text.getBytes();
    }

    public int getFormat()
    {
        return format;
    }

    public byte[] getRAWText()
    {
        return rawText;
    }

    public void setText(byte[] rawText, String charset) throws UnsupportedEncodingException
    {
        // Only text changes. An unknown charset name throws UnsupportedEncodingException and
        // leaves the old text in place.
        this.text = new String(rawText, charset);
    }

    public String getText()
    {
        return text;
    }
}
