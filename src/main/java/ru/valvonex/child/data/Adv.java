/*
 * Ad model that adds campaign, type and click data to Video and keeps a list of progress pixels.
 * addPercentEvent registers a fraction with its pixel. handlePercent, called with the playback
 * fraction, sends each pixel the first time its fraction is reached and flags it, so it never
 * fires again.
 */
package ru.valvonex.child.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.utils.Http;

/**
 * An ad from the DA server. Being a Video, it brings files, duration and getFileForFormat.
 */
public class Adv extends Video {

	private static final long serialVersionUID = 2868307254915207351L;

	/**
	 * The names are sent to the server as they are, so they stay lower case.
	 */
	public static enum AdvType {
		preroll, midroll, pauseroll, postroll, unknown
	}

	public int campaignId;
	public int orderId;
	public float secondToMark;
	public String contentType;
	public AdvType type = AdvType.unknown;
	public String clickLink;
	public boolean canSkip;
	public String pixelClose;
	public boolean watched;

	/**
	 * Guarded by this object's lock through the two synchronized methods. The events are
	 * Serializable, so their sent flags travel with the ad.
	 */
	private List<PercentEvent> mEvents = new ArrayList<PercentEvent>();

	private static class PercentEvent implements Serializable {
		private static final long serialVersionUID = -2470919462130213407L;
		private float mPercent;
		private String mPixel;
		private boolean mSend = false;

		private PercentEvent(float percent, String pixel) {
			mPercent = percent;
			mPixel = pixel;
		}
	}

	public Adv(int id, String title) {
		super(id, title);
	}

	/**
	 * A type text the enum does not know gives unknown.
	 */
	public void setType(String value) {
		try {
			// valueOf is case-sensitive: "preroll" gives preroll, while "PREROLL" or null throws
			// and lands in unknown.
			type = AdvType.valueOf(value);
		} catch (Exception e) {
			type = AdvType.unknown;
		}
	}

	/**
	 * Registers a pixel that handlePercent sends once the ad has played this fraction.
	 */
	public synchronized void addPercentEvent(float percent, String pixel) {
		mEvents.add(new PercentEvent(percent, pixel));
	}

	/**
	 * Sends, once each, the pixels whose fraction is reached. It blocks, so it runs off the main
	 * thread.
	 */
	public synchronized void handlePercent(float percent) {
		for (PercentEvent event : mEvents) {
			// Example: with events at 0.25 and 0.5, a call with 0.3 sends only the first pixel. A
			// later call with 0.6 sends the second, since the first is already flagged.
			if (percent >= event.mPercent && !event.mSend) {
				event.mSend = true;
				Http.sendSync(event.mPixel);
			}
		}
	}
}
