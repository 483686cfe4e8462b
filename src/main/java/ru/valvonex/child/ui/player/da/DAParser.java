/*
 * Turns JSON server responses into Video and Adv objects for the player. parseVideoFullInfo reads
 * a "result" object into a Video, builds its ad-pause list from the midroll times plus exactly one
 * postroll, sorts it, and stores tracking ids in the passed DAContext. An "error" object yields an
 * empty Video that carries only the error code. parseAdvList sends each "result" element through
 * parseAdvInfo, which shares the helpers for content files and pixel lists with the video path.
 * Parse failures are swallowed: the video method returns null, and the list helpers return
 * whatever was parsed before the failure.
 */
package ru.valvonex.child.ui.player.da;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.valvonex.child.data.Adv;
import ru.valvonex.child.data.Adv.AdvType;
import ru.valvonex.child.data.Content;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.data.Video.AdvPause;

class DAParser {
	private static final String TAG = "DAParser";

	/**
	 * Returns a filled Video for "result", Video(0, null) for "error", and null if neither key is
	 * present or a required field (id, title, files, error code) is missing or mistyped.
	 */
	public Video parseVideoFullInfo(String data, DAContext context){
		try{
			JSONObject json = new JSONObject(data);
			if(hasValue(json,"result")){
				JSONObject temp = json.getJSONObject("result");
			    Video result = new Video(temp.getInt("id"), temp.getString("title"));
			    // files is required: getJSONArray throws when it is absent, so the whole method
			    // returns null.
			    result.files = parseContentArray(temp.getJSONArray("files"));
			    if(hasValue(temp, "copyright_overlay")){
			    	result.copyright = temp.getString("copyright_overlay");
			    }
			    if(hasValue(temp, "duration")){
			    	result.duration = temp.getInt("duration");
			    }
			    // advTimes is the Video's own list, so every pause added below goes straight into
			    // the result.
			    List<AdvPause> advTimes = result.advPauseTimes;
			    if(hasValue(temp, "midroll")){
			    	JSONArray midrolls = temp.getJSONArray("midroll");
		    		// Null entries in midroll are skipped, and a non-integer entry ends the list
		    		// early.
		    		List<Integer> times = parseIntegerList(midrolls);
		    		int len = times.size();
			    	for(int i = 0; i<len; i++){
			    		advTimes.add(new AdvPause(times.get(i),AdvType.midroll));
			    	}
			    }
			    // Exactly one postroll is added. A positive credits_begin_time places it there;
			    // otherwise it goes one second before the end, e.g. duration 600 gives 599, and a
			    // missing key also sets creditsBeginTime to 599.
			    if(hasValue(temp, "credits_begin_time")){
			    	result.creditsBeginTime = temp.getInt("credits_begin_time");
			    	
			    	if(result.creditsBeginTime > 0){
			    		advTimes.add(new AdvPause(result.creditsBeginTime,AdvType.postroll));
			    	}else{
			    		advTimes.add(new AdvPause(result.duration-1,AdvType.postroll));
			    	}
			    }else{
			    	result.creditsBeginTime = result.duration-1;
			    	advTimes.add(new AdvPause(result.duration-1,AdvType.postroll));
			    }
			    // Zero or negative max_pauserolls is ignored, so maxPauserolls keeps its previous
			    // value.
			    if(hasValue(temp, "max_pauserolls")){
			    	int pos = temp.getInt("max_pauserolls"); 
			    	if(pos > 0){
			    		result.maxPauserolls = pos;
			    	}
			    }
			    
			    // Sorting happens after all pauses are added, so the postroll takes its natural
			    // AdvPause order among the midrolls.
			    Collections.sort(advTimes);
			    
			    if(hasValue(temp, "percent_to_mark")){
			    	result.percentToMark = temp.getInt("percent_to_mark");
			    }
			    
			    // The context ids are written only on the "result" path, never for error
			    // responses.
			    if(hasValue(temp, "tns_id")){
			    	context.tnsId = temp.getString("tns_id");
			    }
			    if(hasValue(temp, "google_analytics_id")){
			    	context.gaId = temp.getString("google_analytics_id");
			    }
			    return result;
			}else if (hasValue(json,"error")){
				JSONObject err = json.getJSONObject("error");
				Video result = new Video(0, null);
				int errCode = err.getInt("code");
					// Only codes 4500 and 4501 are copied into errorCode; other codes return a
					// Video without one.
					switch(errCode){
						case 4501:
						case 4500:
							result.errorCode = errCode;
							break;
						default:
					}
				return result;
			}
		}catch(Exception err){
		}
		return null;
	}
	
	/**
	 * Never returns null: ads that fail to parse are dropped, and a bad top-level document gives
	 * an empty or partial list.
	 */
	public List<Adv> parseAdvList(String data){
		List<Adv> result = new ArrayList<Adv>();
		try{
			JSONObject json = new JSONObject(data);
			JSONArray elements = json.getJSONArray("result");
			int jsonLen = elements.length();
			for(int i = 0; i < jsonLen; i++){
				Adv temp = parseAdvInfo(elements.getJSONObject(i));
				if(temp != null){
					result.add(temp);
				}
			}
		}catch(Exception err){
		}
		return result;
	}
	
	/**
	 * A key counts as present only if it exists and is not JSON null.
	 */
	private boolean hasValue(JSONObject obj, String param){
		return obj.has(param) && !obj.isNull(param);
	}
	
	/**
	 * Reading stops at the first non-integer entry, which is logged; entries read before it are
	 * kept.
	 */
	private List<Integer> parseIntegerList(JSONArray json) {
		List<Integer> result = new ArrayList<Integer>();
		try{
			int count = json.length();
			for(int i = 0; i < count; i++){
				if(!json.isNull(i)){
					result.add(json.getInt(i));
				}
			}
		}catch(Exception err){
			Log.e(TAG, "parseIntegerList err: " + err.toString());
		}
		return result;
	}
	
	/**
	 * Each item needs id, content_format and url; the first bad item ends the loop, and earlier
	 * items are kept.
	 */
	private List<Content> parseContentArray(JSONArray data){
		List<Content> result = new ArrayList<Content>();
		try{
			for(int i = 0; i < data.length(); i++){
				JSONObject temp = data.getJSONObject(i);
				Content content = new Content(temp.getInt("id"),
						temp.getString("content_format"),
						temp.getString("url"));
				result.add(content);
			}
		}catch(Exception ex){
			
		}
		return result;
	}
	
	/**
	 * Returns null when id, title or files is missing or mistyped, so parseAdvList skips that ad.
	 */
	private Adv parseAdvInfo(JSONObject data){
		try{
	    	Adv temp = new Adv(data.getInt("id"), data.getString("title"));

	    	if(hasValue(data,"campaign_id")){
	    		temp.campaignId = data.getInt("campaign_id");
	    	}
	    	
	    	if(hasValue(data,"order_id")){
	    		temp.orderId = data.getInt("order_id");
	    	}
	    	
	    	// percent_to_mark takes precedence over sec_to_mark; both are stored in secondToMark, the
	    	// percent as that share of the duration.
	    	if(hasValue(data,"percent_to_mark")){
	    		// E.g. percent_to_mark 30 with duration 20 gives 30*20/100f = 6.0 seconds; a
	    		// missing duration makes optInt return 0, so the result is 0.
	    		temp.secondToMark = data.getInt("percent_to_mark") * data.optInt("duration") / 100f;
     		}else if(hasValue(data,"sec_to_mark")){
    			temp.secondToMark = data.getInt("sec_to_mark");
    		}
	    	
	    	if(hasValue(data,"duration")){
	    		temp.duration = data.getInt("duration");
	    	}
	    	
	    	if(hasValue(data,"content_type")){
	    		temp.contentType = data.getString("content_type");
	    	}
	    	
	    	if(hasValue(data,"type")){
	    		temp.setType(data.getString("type"));
	    	}
	    	
	    	if(hasValue(data,"link")){
	    		temp.clickLink = data.getString("link");
	    	}
	    	
	    	// A missing or null can_skip means the ad cannot be skipped.
	    	if(hasValue(data,"can_skip")){
	    		temp.canSkip = data.getBoolean("can_skip");
	    	}else{
	    		temp.canSkip = false;
	    	}
	    	
	    	temp.files = parseContentArray(data.getJSONArray("files"));
	    	
	    	// The quartile pixels are registered at fixed fractions of playback.
	    	if(hasValue(data,"px_audit_25")){
	    		temp.addPercentEvent(0.25f, data.getString("px_audit_25"));
	    	}
	    	
	    	if(hasValue(data,"px_audit_50")){
	    		temp.addPercentEvent(0.50f, data.getString("px_audit_50"));
	    	}
	    	
	    	if(hasValue(data,"px_audit_75")){
	    		temp.addPercentEvent(0.75f, data.getString("px_audit_75"));
	    	}
	    	
	    	if(hasValue(data,"px_audit_100")){
	    		temp.addPercentEvent(1.0f, data.getString("px_audit_100"));
	    	}
	    	
	    	if(hasValue(data,"close_px_audit")){
	    		temp.pixelClose = data.getString("close_px_audit");
	    	}
	    	
	    	// px_audit may be a single pixel URL or an array of them
	    	if(hasValue(data,"px_audit")){
	    		// The value may be a JSONArray or a String; any other type fails the cast and
	    		// drops the whole ad.
	    		Object mOb = data.get("px_audit");
	    		if(mOb instanceof JSONArray){
		    		List<String> pxList = parseStringList((JSONArray)mOb);
		    		for(String item:pxList){
		    			// Fires at the mark as a fraction of duration, e.g. 6 of 20 seconds gives
		    			// 0.3; both fields are set above, which is why this block comes last.
		    			temp.addPercentEvent(temp.secondToMark/temp.duration, item);
		    		}
	    		}else{
	    			temp.addPercentEvent(temp.secondToMark/temp.duration, (String)mOb);
	    		}
	    	}
	    	
	    	return temp;
		}catch(Exception ex){ 
			
		}
		return null;
	}
	
	/**
	 * Reading stops at the first entry getString rejects, and the strings read so far are
	 * returned.
	 */
	private List<String> parseStringList(JSONArray json) {
		List<String> result = new ArrayList<String>();
		try{
			int count = json.length();
			for(int i = 0; i < count; i++){
				result.add(new String(json.getString(i)));
			}
		}catch(Exception err){
		}
		return result;
	}
}
