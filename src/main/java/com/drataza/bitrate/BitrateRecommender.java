package com.drataza.bitrate;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.drataza.LVPlatformAnalyzer;

import java.util.Map;

public final class BitrateRecommender {
	public interface Listener
	{
	}
	
    /*
        CONSTANTS
     */

    // Score computation definitions
    private static final double[] scoreBrackets = new double[] {18.0, 26.0, 29.0, 34.0, 40.0};
    private static final double[] levelThresholds = new double[] {11.0, 14.0, 22.0, 26.0, 32.0};

    /*
        END OF CONSTANTS
     */

    private int scaledScore = -1; // Scale 0-5
    private int bitrate = 0;

    private BitrateDatabase.BitrateTable database = null;

    private Listener listener = null;
    private Context context = null;

    // Other fields
    private String deviceName = null;
    private boolean loaded = false;
    private boolean verified = false;

    private boolean active = false;


    /**
     * The first key present wins, in this order. With contentType ";" on SDK 19, the composite
     * keys are DEVICE + ";19" and MODEL + ";19". Returns -1 if no key is present.
     */
    private static int lookupBitrate(Map<String, Integer> table, String contentType)
    {
	// Lookup order: device, device with SDK level, model, model with SDK level.
	int bitrate = -1;
	
	if( table.containsKey( Build.DEVICE ) ) { // device
		bitrate = table.get( Build.DEVICE);
	   } 
	   else if( table.containsKey( Build.DEVICE + contentType + Build.VERSION.SDK_INT ) ) { // device;sdk
	   bitrate = table.get( Build.DEVICE + contentType + Build.VERSION.SDK_INT );
	   } 
	   else if( table.containsKey( Build.MODEL ) ) { // model
	   bitrate = table.get( Build.MODEL);
	   } 
	   else if( table.containsKey( Build.MODEL + contentType + Build.VERSION.SDK_INT ) ) { // model;sdk
	   bitrate = table.get( Build.MODEL + contentType + Build.VERSION.SDK_INT );	
	}
	return bitrate;
    }

    /**
     * Checks that every score index has a bitrate in the score table
     * @return True if verification is a success, false else
     */
    private static boolean isDatabaseIntact(BitrateDatabase.BitrateTable bitrates) {
	// Scores must be exactly the keys 0..size-1. For example, keys {0,1,3} have size 3 and are
	// missing 2, so the check fails.
	final Map<Integer, Integer> bitrateMap = bitrates.getScoreBitrates();
	boolean retVal = true;
	for(int i=0; i<bitrateMap.size(); i++) {
	    if(!bitrateMap.containsKey(i)) {
		Log.w("PerTracker", "db integrity warning, missing score " + i);
		retVal = false;
	    }
	}
	return retVal;
    }
    
    /**
     * Obtain the recommended bitrate for streaming
     *
     * @param useDevice If true, the device-mode table and default are used
     * @return recommended bitrate, the database fallback if none was found, or -1 if the database could not be read
     */
    public final int getRecommendedBitrate(Context context, boolean useDevice)
    {
	int bitrateOk = this.bitrate;
	final BitrateDatabase.BitrateTable previousTable = this.database;

	// The database is reloaded on every call; a load failure returns -1 before any scoring.
	this.database = new BitrateDatabase().load(context);

	if(null == this.database) {
	    Log.e("PerTracker", "Error while reading database");
	    return -1;
	}

	// Read in Cpu info
	boolean proceed = true;
	int maxFreq = CpuInfo.getMaxCpuFreq();
	String debugMessage = "max CPU freq: "+maxFreq;
	if (-1 == maxFreq) {
		// Used when the frequency file cannot be read; it gives a CPU score of 8.0.
		maxFreq = 800000;
		Log.w("PerTracker", "WARNING, defaulting to max CPU freq: " + maxFreq);
	} else {
		debugMessage = "max CPU freq: "+maxFreq;
	}
	int nbCores = CpuInfo.getCpuCount();
	if (-1 == nbCores) {
		Log.w("PerTracker", "WARNING, defaulting to nb of CPU: " + 1);
		nbCores = 1;
	} else {
		debugMessage = "nb of CPU: "+nbCores;
	}
	boolean hasNeon = LVPlatformAnalyzer.isNeonCpu();
	debugMessage = "support of NEON: "+hasNeon;

	// Perform scoring based on CPU
	double cpuScore = ((double) maxFreq)/1000.0/100.0;
	if(1 < nbCores) {
	    cpuScore = cpuScore*1.5;
	}
	if(hasNeon) {
	    cpuScore = cpuScore*1.2;
	}
	debugMessage = "CPU score: "+cpuScore;

	// Perform scoring based on OS
	double androidBonus = 0;
	if (Build.VERSION.SDK_INT >= 14) {
	    // API level 14 (ICS) and above
	    androidBonus = 3.0;
	} else {
	    switch(Build.VERSION.SDK_INT)
	    {
	    case 13:
		androidBonus = 2.5;
		break;

	    case 11 : /* Intentional pass through */
	    case 12 :
		androidBonus = 2.1;
		break;
	    case 9 : /* Intentional pass through */
	    case 10 :
		androidBonus = 2.0;
		break;
	    case 8 :
		androidBonus = 1.0;
		break;
		// Older OSes have no bonus...
	    default:
		androidBonus = 0;
		break;
	    }
	}

	debugMessage = "Android version bonus: "+androidBonus;

	// Calculate overall score
	double finalScore = androidBonus + (cpuScore*1.0);

	// Search bracket based on score thresholds
	int bracketFound = -1;
	// Searches from the highest threshold down, with a strict ">". Thus 24.6 beats 22.0 and gives
	// bracket 3, while exactly 26.0 also gives 3. The result ranges from 0 to 5.
	int bracketIndex = levelThresholds.length - 1;
	while(bracketIndex >= 0)
		{
	    if(finalScore > levelThresholds[bracketIndex]) {
		// Bracket is found
		bracketFound = bracketIndex+1;
		break;
	    }
	    bracketIndex--;
	}
	// No threshold exceeded, i.e. a score of 11.0 or less: the bracket is 0.
	if(bracketFound < 0) {
	    bracketFound = 0;
	    Log.e("PerTracker", "Device score < 0");
	}

	debugMessage = "Overall benchmark score: "+finalScore;
	debugMessage = "Scaled score: "+bracketFound;

	this.scaledScore = bracketFound;
    	final int score = this.scaledScore;
    	final BitrateDatabase.BitrateTable bitrates = this.database;
    	bitrateOk = -1;

    	if(null == bitrates) {
    	    Log.e("PerTracker", "Database is null");
    	    return bitrateOk;
    	}

    	// If we have some hits, return them right away, else fallback on default values

    	// Grab recommended bitrate based on platform type, then from the common table

    	if(true == useDevice) {
    	    this.bitrate = lookupBitrate(this.database.getDeviceModeBitrates(), ";");
    	} else {
    	    this.bitrate = lookupBitrate(this.database.getStandardBitrates(), ";");
    	}

    	// Both 0 and the -1 "no key" result count as no match.
    	if(0 >= this.bitrate) { // No match: try the common table
    	    this.bitrate = lookupBitrate(this.database.getCommonBitrates(), ";");
    	}
    	if (0 >= this.bitrate)
    	{
    		if(true == useDevice) {
        	    // Do we have a device specific recommendation ? If so, use it
        		final int deviceBitrate = this.database.getDeviceModeDefaultBitrate();

        	    if(deviceBitrate > 0) { // Only valid values are set
        		this.bitrate = deviceBitrate;
        	    }
        	}

    		if(this.bitrate > 0) {
    		    bitrateOk = this.bitrate;
    		}
    		else {
    		    if(true == isDatabaseIntact(bitrates)) {
    			if(score < 0) {
    			    Log.e("PerTracker", "Device score < 0");

    			    bitrateOk = -2;
    			} else {

    			    Map<Integer, Integer> lvBitrate = bitrates.getScoreBitrates();
	
    			    // A score past the table end is clamped to the last key. For example, with
    			    // size 4 and score 5, key 3 is used.
    			    if(score >= lvBitrate.size()) {
    				this.bitrate = lvBitrate.get(lvBitrate.size()-1);
    			    } else {
    				this.bitrate = lvBitrate.get(score);
    			    }
    			    bitrateOk = this.bitrate;
    			}
    		    } else {
    			Log.w("PerTracker", "Database is corrupted");
    			bitrateOk = -1;
    		    }

    		}
    	    }
    	else
    	{
    		bitrateOk = this.bitrate;
    	}
	
    	// Any non-positive result is replaced by the database fallback. So -1 is returned directly
    	// only when the database fails to load.
    	if(0 >= bitrateOk) {
    	    Log.e("PerTracker", "Error while getting Recommended bitrate : use fallback");
	
    	    bitrateOk = this.database.getFallbackBitrate();
    	}
	
	return bitrateOk;
    }
}
