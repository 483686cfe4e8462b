package com.drataza.bitrate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Class for accessing a set of system-specific CPU data
 */
public final class CpuInfo
{
    /**
     * Read /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq for current CPU max frequency
     * @return Frequency if CPU frequency is found, -1 otherwise.
     */
    public static int getMaxCpuFreq()
    {      
        // Stays -1 if the file is missing, unreadable or empty. A non-numeric line throws
        // NumberFormatException to the caller.
        int ret = -1;

        final File clockFile = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

        try
        {
            // Open and read the file
            final BufferedReader freqReader = new BufferedReader(new FileReader(clockFile));
            final String freqRead = freqReader.readLine(); 
            if(freqRead != null) {
        	ret = Integer.parseInt(freqRead.trim());
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Read /sys/devices/system/cpu/present
     * @return number of '-'-separated parts of the CPU range (1 for a single CPU), -1 if it cannot be read.
     */
    public static int getCpuCount()
    {      
        // Stays -1 if the file is missing, unreadable or empty.
        int ret = -1;

        final File cpuFile = new File("/sys/devices/system/cpu/present");

        try
        {
            // Open and read the file
            final BufferedReader cpuReader = new BufferedReader(new FileReader(cpuFile));
            final String cpuRead = cpuReader.readLine(); 
            if(cpuRead != null)
            {
        	// Init of tokenizer of string with '-' char (range separator)
                final StringTokenizer cpuTokenizer = new StringTokenizer(cpuRead.trim(), "-");
                // Counts pieces split on '-', not CPUs. "0" gives 1 and "0-3" gives 2, while
                // "0-1,4-5" gives 3. The callers only test for more than 1.
                ret = cpuTokenizer.countTokens();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @return true when getCpuCount() finds more than one part, false also when it cannot be read.
     */
    public static boolean isMultiCore()
    {
        return getCpuCount() > 1;
    }
    
}
