/*
 * Stand-in for the ad server's VAST documents and tracking pixels, http://special.videoservice.example/
 * (VastHelper), part of StubServer. /vast/<ad id>.xml answers a VAST 2.0 InLine ad built from
 * the vast ad of stubs/data/kids.json: its duration, click-through link, the clip as MP4 media file, and an
 * impression, tracking events and click tracking on pixels of this host (an empty VAST for any other id). Every
 * other path is a pixel: 200, counted under its path (StubServer.hits).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

final class Vast implements StubServer.Handler {

	static final String VAST = "http://special.videoservice.example/vast/";
	static final String PIXEL = "http://special.videoservice.example/pixel/";

	@Override
	public void handle(HttpExchange exchange) throws Exception {
		Matcher path = Pattern.compile("/vast/(\\d+)\\.xml").matcher(exchange.getRequestURI().getPath());
		if (!path.matches()) {
			StubServer.send(exchange, 200, "image/gif", new byte[0]);
			return;
		}
		JSONObject data = StubServer.data("kids.json");
		JSONObject ad = KidsCatalogue.find(KidsCatalogue.list(data.getJSONArray("ads")), Integer.parseInt(path.group(1)));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"2.0\">");
		if (ad != null && ad.getString("content_type").equals("vast")) {
			String pixel = PIXEL + "vast/" + ad.getInt("id") + "/";
			int duration = ad.getInt("duration");
			xml.append("<Ad id=\"").append(ad.getInt("id")).append("\"><InLine><AdSystem>stubserver</AdSystem><AdTitle><![CDATA[").append(ad.getString("title"))
					.append("]]></AdTitle><Impression>").append(pixel).append("impression</Impression><Creatives><Creative><Linear><Duration>")
					.append(String.format("%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60)).append("</Duration><TrackingEvents>");
			for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
				xml.append("<Tracking event=\"").append(event).append("\">").append(pixel).append(event).append("</Tracking>");
			}
			xml.append("</TrackingEvents><VideoClicks><ClickThrough>").append(ad.getString("link")).append("</ClickThrough><ClickTracking>").append(pixel)
					.append("click</ClickTracking></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"320\" height=\"240\">")
					.append(data.getString("clip")).append("</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
		}
		StubServer.send(exchange, 200, "application/xml; charset=utf-8", xml.append("</VAST>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
