/*
 * Scans /proc/cpuinfo line by line for a Features line whose flags include the SIMD extension, and
 * returns true at the first match.
 */
package com.drataza;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Tells CPU features from /proc/cpuinfo.
 */
public final class LVPlatformAnalyzer
{
    /**
     * ARM lists NEON as "neon" in its Features line, 64-bit ARM as "asimd".
     * @return true if the CPU has NEON, false also when /proc/cpuinfo cannot be read
     */
    public static boolean isNeonCpu()
    {
        try
        {
            final BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Case is ignored, so "Features" and "features" both match. Every such line is
                    // checked, not just the first.
                    if (line.toLowerCase(Locale.US).startsWith("features"))
                    {
                        // Padding with spaces makes contains match whole flags only. For "Features
                        // : fp asimd evtstrm" the text holds " asimd ", while a flag such as
                        // "asimdhp" alone would not match.
                        final String features = " " + line.substring(line.indexOf(':') + 1) + " ";
                        if (features.contains(" neon ") || features.contains(" asimd "))
                        {
                            return true;
                        }
                    }
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
