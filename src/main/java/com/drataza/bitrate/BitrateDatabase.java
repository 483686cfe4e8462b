/*
 * Reads the whole JSON asset into a string, parses it, and copies each section into a
 * BitrateTable, which exposes its maps and defaults through package-private getters. load builds a
 * fresh table on every call. Any missing key, wrong type or read error ends in a logged null,
 * never a partial table. readNames copies one flat name-to-number object into a map.
 */
package com.drataza.bitrate;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Recommended bitrates in kbit/s, read from the asset bitrate_database.json: "score" lists one
 * bitrate for each score from 0 on; "device_mode", "standard" and "common" map a device or model
 * name, alone or followed by ";" and the API level, to a bitrate; "device_mode_default" (0 for
 * none) and "fallback" are single bitrates.
 */
final class BitrateDatabase
{
    private static final String ASSET_NAME = "bitrate_database.json";

    /**
     * Only load writes these fields. The getters return the live maps, so a caller that changes
     * them changes the table.
     */
    static final class BitrateTable
    {
        /**
         * Keys are positions in the score array: [800, 1200] maps 0 to 800 and 1 to 1200.
         */
        private final Map<Integer, Integer> scoreBitrates = new HashMap<Integer, Integer>();
        private final Map<String, Integer> deviceModeBitrates = new HashMap<String, Integer>();
        private final Map<String, Integer> standardBitrates = new HashMap<String, Integer>();
        private final Map<String, Integer> commonBitrates = new HashMap<String, Integer>();
        private int deviceModeDefaultBitrate;
        private int fallbackBitrate;

        Map<Integer, Integer> getScoreBitrates()
        {
            return scoreBitrates;
        }

        Map<String, Integer> getDeviceModeBitrates()
        {
            return deviceModeBitrates;
        }

        Map<String, Integer> getStandardBitrates()
        {
            return standardBitrates;
        }

        Map<String, Integer> getCommonBitrates()
        {
            return commonBitrates;
        }

        int getDeviceModeDefaultBitrate()
        {
            return deviceModeDefaultBitrate;
        }

        int getFallbackBitrate()
        {
            return fallbackBitrate;
        }
    }

    /**
     * @return the tables, or null without a context or when the asset cannot be read
     */
    BitrateTable load(Context context)
    {
        if (null == context)
        {
            return null;
        }
        try
        {
            final InputStream in = context.getAssets().open(ASSET_NAME);
            final JSONObject json;
            try
            {
                // The stream is closed in finally even if parsing throws. Parsing happens before
                // any table is built, so bad JSON leaves no partial data.
                json = new JSONObject(IOUtils.toString(in, "UTF-8"));
            }
            finally
            {
                in.close();
            }
            final BitrateTable table = new BitrateTable();
            // getJSONArray and getInt throw on a missing key or a non-numeric value, and the catch
            // below turns that into null.
            final JSONArray score = json.getJSONArray("score");
            for (int i = 0; i < score.length(); i++)
            {
                table.scoreBitrates.put(i, score.getInt(i));
            }
            readNames(json.getJSONObject("device_mode"), table.deviceModeBitrates);
            readNames(json.getJSONObject("standard"), table.standardBitrates);
            readNames(json.getJSONObject("common"), table.commonBitrates);
            table.deviceModeDefaultBitrate = json.getInt("device_mode_default");
            table.fallbackBitrate = json.getInt("fallback");
            return table;
        }
        catch (Exception e)
        {
            Log.e("PerTracker", "cannot read " + ASSET_NAME + ": " + e);
            return null;
        }
    }

    private static void readNames(JSONObject json, Map<String, Integer> bitrates) throws Exception
    {
        // Each name becomes a key exactly as written, so a model name followed by ";" and an API
        // level stays one string.
        final Iterator<String> names = json.keys();
        while (names.hasNext())
        {
            final String name = names.next();
            // A value that is not a number throws here and aborts the whole load.
            bitrates.put(name, json.getInt(name));
        }
    }
}
