/*
 * Turns JSON text into the app's data objects: genres, categories, videos, promotions, countries,
 * compilations, content items, version info, reviews and selections. Public list methods parse a
 * JSON array string and hand each element to a per-object method (parseVideo, parseContent,
 * parseCompilation, parseReview), which set optional fields only when hasValue finds the key with
 * a non-null value. Thumbnails pass through addArrayOrObject, parseThumbnailList and
 * parseThumbnail. The class keeps no state between calls. Parse errors are swallowed: list methods
 * return the items read before the failure, and single-object methods return null.
 */
package ru.valvonex.child.data.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.child.data.BaseContent;
import ru.valvonex.child.data.Category;
import ru.valvonex.child.data.Compilation;
import ru.valvonex.child.data.Country;
import ru.valvonex.child.data.Genre;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Review;
import ru.valvonex.child.data.Season;
import ru.valvonex.child.data.Selection;
import ru.valvonex.child.data.Thumbnail;
import ru.valvonex.child.data.Version;
import ru.valvonex.child.data.Video;

class DataParser {

    /**
     * Each element needs an integer id and a string title. A missing key throws, which ends the
     * loop and skips the sort, so the caller gets an unsorted partial list. The sort uses Genre's
     * own ordering.
     */
    protected List<Genre> parseGenres(JSONArray data) {
        List<Genre> genres = new ArrayList<Genre>();
        try{
        	for (int i = 0; i < data.length(); i++){
        		JSONObject obj = data.getJSONObject(i);
        		
        		Genre g = new Genre(obj.getInt("id"), obj.getString("title"));
        		genres.add(g);
        	}
        	Collections.sort(genres);
        } 
        catch(Exception converterException) {}
        return genres;
    }
    
    /**
     * A category's genres are set only when the key holds a value. parseGenres catches its own
     * errors, so a bad genre entry does not stop the category loop. A malformed category does stop
     * it, and the categories read before it are kept.
     */
    public List<Category> parseCategoryList(String data) {
        
    	List<Category> categories = new ArrayList<Category>();
    	categories.clear();
    	try{
    		JSONArray json = new JSONArray(data);
        	
        	for (int i = 0; i < json.length(); i++){
        		
        		JSONObject obj = json.getJSONObject(i);
        		
        		Category category = new Category(obj.getInt("id"), obj.getString("title"));
        		if(this.hasValue(obj, "genres"))
        			category.genres = parseGenres(obj.getJSONArray("genres"));
        		
        		categories.add(category);
        	}
        } 
        catch(Exception converterException) {}
                	
        return categories;
    }
    
    /**
     * Only id and title are required, and a failure reading them propagates as JSONException.
     * Thumbnails from the three keys are appended in a fixed order, so poster_originals entries
     * come before thumb_originals entries, which come before thumbnails entries.
     */
    public Video parseVideo(JSONObject obj) throws JSONException {
    	
    	Video v = new Video(obj.getInt("id"), obj.getString("title")); 
    	
    	v.thumbnails = new ArrayList<Thumbnail>();
    	addArrayOrObject(obj,"poster_originals",v.thumbnails);
    	addArrayOrObject(obj,"thumb_originals",v.thumbnails);
    	addArrayOrObject(obj,"thumbnails",v.thumbnails);
    	
    	
    	if(hasValue(obj, "compilation"))
    		v.compilation = obj.getInt("compilation");
    	
    	if(hasValue(obj, "compilation"))
    		v.compilationName = obj.getString("compilation");
    	
    	
    	// The key is read under this spelling. The [p] and [/p] markers are removed and the text
    	// between them is kept, so "[p]Hi[/p]" becomes "Hi".
    	if(hasValue(obj, "descrtiption")){
    		v.description = obj.getString("descrtiption");
    		v.description = v.description.replace("[p]", "");
    		v.description = v.description.replace("[/p]", "");
    	}
    	
    	if(hasValue(obj, "genres"))
			v.genres = parseIntegerList(obj.getJSONArray("genres"));
    	
    	if(hasValue(obj, "categories"))
			v.categories = parseIntegerList(obj.getJSONArray("categories"));
    	
    	// Only a kind of 2 marks the item as a serial. Any other number leaves isSerial false.
    	if(obj.has("kind"))
			v.isSerial = obj.getInt("kind") == 2;

		
		if(hasValue(obj, "episode"))
			v.episode = obj.getInt("episode");
		
		if(hasValue(obj, "season"))
			v.season = obj.getInt("season");
		
		// Counts below 1 are raised to 1, so a seasons_count of 0 is stored as 1.
		if(hasValue(obj, "seasons_count"))
			v.seasonCount = Math.max(1, obj.getInt("seasons_count"));

		
		// A single year takes precedence. Otherwise only the first entry of years is kept, so
		// [2010, 2012] becomes [2010]. An empty array, or one that starts with null, leaves years
		// unset.
		if(hasValue(obj, "year")){
			v.years = new ArrayList<Integer>();
			v.years.add(obj.getInt("year"));
		}
		else if(hasValue(obj, "years")){
			
			JSONArray array = obj.getJSONArray("years");
			if(array!= null && array.length() > 0 && !array.isNull(0)){
				v.years = new ArrayList<Integer>();
				v.years.add(array.getInt(0));
			}
			
		}
			

		
		if(hasValue(obj, "country"))
			v.country = obj.getInt("country");
		
		if(hasValue(obj, "kp_rating"))
			v.kpRating = obj.getDouble("kp_rating");

		if(hasValue(obj, "imdb_rating"))
			v.imdbRating = obj.getDouble("imdb_rating");
		
		if(hasValue(obj, "ivi_rating"))
			v.iviRating = obj.getDouble("ivi_rating");
		
		if(hasValue(obj, "ivi_rating_10"))
			v.iviRating10 = obj.getDouble("ivi_rating_10");

		
		if(hasValue(obj, "artists"))
			v.artists = parseStringList(obj.getJSONArray("artists"));
		

    	
    	return v;
    }
    
    public List<Video> parseVideoList(String data) {
    	return parseVideoList(data, Integer.MIN_VALUE);
    }
    
    /**
     * Each element goes through parseVideo. The first element that fails ends the loop, and the
     * videos parsed before it are returned. Text that is not a JSON array yields an empty list.
     */
    public List<Video> parseVideoList(String data, int season) {
    	
    	List<Video> categories = new ArrayList<Video>();
    	try{
    		
    		
    		JSONArray json = new JSONArray(data);

    		for (int i = 0; i < json.length(); i++){
    			
    			JSONObject obj = json.getJSONObject(i);
    			
    			Video v = parseVideo(obj);
    			categories.add(v);
    		}
    	} 
    	catch(Exception converterException) {}
    	return categories;
    }
    
    /**
     * Only id is required. Each image key must hold a single thumbnail object.
     */
    public List<Promotion> parsePromotionList(String data) {
        
    	List<Promotion> promotions = new ArrayList<Promotion>();
    	try{
    		
    		JSONArray json = new JSONArray(data);
        	
        	for (int i = 0; i < json.length(); i++){
        		
        		JSONObject obj = json.getJSONObject(i);
        		
        		Promotion promo = new Promotion(obj.getInt("id"));
        		
        		
        		if(hasValue(obj, "title"))
        			promo.Title = obj.getString("title");
        		
        		if(hasValue(obj,"weight"))
        			promo.weight = obj.getInt("weight");
        		
        		if(hasValue(obj,"link"))
        			promo.link = obj.getString("link");
        		
        		if(hasValue(obj,"text"))
        			promo.text = obj.getString("text");
        		
        		if(hasValue(obj,"content_id"))
        			promo.contentId = obj.getInt("content_id");
        		
        		if(hasValue(obj,"img_odnkl"))
        			promo.imageOdnoklasniki = this.parseThumbnail(obj.getJSONObject("img_odnkl"));
        		
        		if(hasValue(obj,"img_ipad"))
        			promo.imageIPad = this.parseThumbnail(obj.getJSONObject("img_ipad"));
        		
        		if(hasValue(obj,"img_iphone"))
        			promo.imageIPhone = this.parseThumbnail(obj.getJSONObject("img_iphone"));
        		
        		if(hasValue(obj,"img_wp7"))
        			promo.imageWP7 = this.parseThumbnail(obj.getJSONObject("img_wp7"));
        		
        		
        		if(hasValue(obj, "kind"))
        			promo.isSerial = obj.getInt("kind") == 2;
        		
        		promotions.add(promo);
        	} 
        } 
        catch(Exception converterException) {}
    	
    	// highest weight first
    	Collections.sort(promotions, new Comparator<Promotion>(){  
    	    @Override
    	    public int compare(Promotion object1,Promotion object2){  
    	       // Sorts by descending weight, so weights 5, 10, 1 come out as 10, 5, 1.
    	       // Collections.sort is stable, so promotions with equal weights keep their parsed
    	       // order. The sort runs after the catch, so a partial list is still ordered.
    	       return (object1.weight > object2.weight ? -1 : (object1.weight==object2.weight?0:1));  
    	    }
    	});
    	
        return promotions;
    }
    
    /**
     * Uses the same per-element path and the same failure handling as parseVideoList.
     */
    public List<Video> parseQuickVideoList(String data) {
    	List<Video> categories = new ArrayList<Video>();
    	try{
    		
    		JSONArray json = new JSONArray(data);

    		for (int i = 0; i < json.length(); i++){
    			
    			JSONObject obj = json.getJSONObject(i);
    			
    			Video v = parseVideo(obj);
    			categories.add(v);
    		}
    	} 
    	catch(Exception converterException) {}
    	
    	return categories;
    }
    
    
    /**
     * A key set to JSON null counts as absent. Every optional field guarded by this check
     * therefore keeps its default in both cases.
     */
    protected boolean hasValue(JSONObject obj, String name){
    	return obj.has(name) && !obj.isNull(name);
    }
    
    // returns null for an empty array
    protected List<Thumbnail> parseThumbnailList(JSONArray json){
    	
    	// An empty array returns null rather than an empty list. Null elements are skipped. A
    	// failing element ends the loop, and the thumbnails read before it are returned.
    	List<Thumbnail> values = new ArrayList<Thumbnail>();
    	
    	try{
        	int count = json.length(); 
        	if(count == 0) values = null;
        	else{

	        	for (int i = 0; i < count; i++){
	        		if(!json.isNull(i)){
	        			JSONObject obj = json.getJSONObject(i);
	            		
	            		Thumbnail thumb = parseThumbnail(obj);
	            		values.add(thumb);
	        		}
	        	}
        	}
    	}
    	catch(Exception e){}
    	
    	return values;
    }
    
    protected Thumbnail parseThumbnail(JSONObject json) throws JSONException{
    	
    	// Every field is optional, so an empty object gives a Thumbnail with only default values.
    	Thumbnail thumb = new Thumbnail();
		
		if(hasValue(json, "path"))
			thumb.path = json.getString("path");
		
		if(hasValue(json, "type"))
			thumb.type = json.getString("type");
		
		if(hasValue(json, "height"))
			thumb.height = json.getInt("height");
		
		if(hasValue(json, "width"))
			thumb.width = json.getInt("width");
		
		return thumb;
    }
    
    protected List<Integer> parseIntegerList(JSONArray json){
    	// Null entries are dropped, so [1, null, 3] yields [1, 3]. A non-numeric entry ends the
    	// loop and keeps the values read so far.
    	List<Integer> values = new ArrayList<Integer>();
    	
    	try{
        	int count = json.length(); 
        	for (int i = 0; i < count; i++){
        		if(!json.isNull(i))
        			values.add(json.getInt(i));
        	}
    	}
    	catch(Exception e){}
    	
    	return values;
    }
    
    protected List<Season> parseSeasonsList(JSONArray json){
    	// There is no null check here, so a null entry makes getInt throw. That ends the loop with
    	// the seasons read before it.
    	List<Season> values = new ArrayList<Season>();
    	
    	try{
        	int count = json.length(); 
        	for (int i = 0; i < count; i++){
        		values.add(new Season(json.getInt(i)));
        	}
    	}
    	catch(Exception e){}
    	
    	return values;
    }
    
    protected List<String> parseStringList(JSONArray json){
    	// Each entry must be a string. The first entry that fails ends the loop, and the strings
    	// read before it are kept.
    	List<String> values = new ArrayList<String>();
    	
    	try{
        	int count = json.length(); 
        	for (int i = 0; i < count; i++){
        		values.add(new String(json.getString(i)));
        	}
    	}
    	catch(Exception e){}
    	
    	return values;
    }
    
    
    // the main countries go first, the rest are sorted after them
    public List<Country> parseCountryList(String data) {
    	
    	List<Country> countries = new ArrayList<Country>();
    	countries.clear();
    	try{
        	// The input is a JSON object whose keys are numeric country ids and whose values are
        	// names. The six variables below hold the countries pulled out of the alphabetical run
        	// by exact name match.
        	JSONObject json = new JSONObject(data);
        	Country russia = null;
        	Country usa = null;
        	Country gb= null;
        	Country france= null;
        	Country germany= null;
        	Country italy = null;
        	
        	int count = json.length();
        	for (int i = 0; i < count; i++)
        	{
        		// The key string at position i is converted to an int, so "12" becomes id 12. A
        		// non-numeric key throws, ending the loop before the sort.
        		int countryId = json.names().getInt(i);
        		
        		String countryName = json.getString(json.names().getString(i));
        		
        		Country category = new Country(countryId, countryName);
        		       
        		if(countryName.compareTo("США") == 0){
        			usa = category;
        		}
        		else if(countryName.compareTo("Великобритания") == 0){
        			gb = category;
        		}
        		else if(countryName.compareTo("Россия") == 0){
        			russia = category;
        		}
        		else if(countryName.compareTo("Франция") == 0){
        			france = category;
        		}
        		else if(countryName.compareTo("Германия") == 0){
        			germany = category;
        		}
        		else if(countryName.compareTo("Италия") == 0){
        			italy = category;
        		}
        		else{
        			countries.add(category);
        		}
        	}
        	
          	
        	// The remaining countries are sorted by Country's ordering. Each main country is then
        	// inserted at index 0, in reverse, so the list starts russia, usa, france, gb,
        	// germany, italy. Countries missing from the input are simply left out. After a
        	// mid-loop failure, this reordering is skipped.
        	Collections.sort(countries);
        	if(italy != null)
        		countries.add(0, italy);
        	if(germany != null)
        		countries.add(0, germany);
        	if(gb != null)
        		countries.add(0, gb);
        	if(france != null)
        		countries.add(0, france);
        	if(usa != null)
        		countries.add(0, usa);
        	if(russia != null)
        		countries.add(0, russia);
        		
        } 
        catch(Exception converterException) {}                        
        
        return countries;
    }
    
    /**
     * Parses a single video object and returns null if the text is invalid or a required field is
     * missing.
     */
    public Video parseVideoInfo(String data){
    	Video video = null;
    	
    	try{
    		JSONObject json = new JSONObject(data);
    		video = parseVideo(json);
    	}
    	catch(Exception converterException) {}
    	
    	return video;
    }
    
    /**
     * Each element goes through parseCompilation. The first failure ends the loop and keeps the
     * compilations read before it.
     */
    public List<Compilation> parseCompilationList(String data) {
    	
    	List<Compilation> compilations = new ArrayList<Compilation>();
    	try{
    		
    		JSONArray json = new JSONArray(data);
    		
    		for (int i = 0; i < json.length(); i++){
    			
    			JSONObject obj = json.getJSONObject(i);
    			
    			Compilation v = parseCompilation(obj);
    			compilations.add(v);
    		}
    	} 
    	catch(Exception converterException) {}
    	
    	return compilations;
    }
       
    /**
     * Works like the video list parser, but builds BaseContent items through parseContent.
     */
    public List<BaseContent> parseContentList(String text){
    	
    	List<BaseContent> result = new ArrayList<BaseContent>();
    	
    	try{
    		
    		JSONArray json = new JSONArray(text);

    		int count = json.length();
    		for (int i = 0; i < count; i++){
    			
    			JSONObject obj = json.getJSONObject(i);
    			
    			BaseContent bc = parseContent(obj);
    			result.add(bc);
    		}
    		
    	}
    	catch(Exception converterException) {}
    	
    	return result;
    }
    
    /**
     * Follows parseVideo's rules with one difference: here a years array takes precedence over a
     * single year, and the whole array is kept.
     */
    public BaseContent parseContent(JSONObject json) throws JSONException{
    	
    	BaseContent bc = new BaseContent(json.getInt("id"), json.getString("title"));
	         
		bc.thumbnails = new ArrayList<Thumbnail>();
		addArrayOrObject(json,"poster_originals",bc.thumbnails);
    	addArrayOrObject(json,"thumb_originals",bc.thumbnails);
    	addArrayOrObject(json,"thumbnails",bc.thumbnails);
		
		if(hasValue(json, "genres"))
			bc.genres = parseIntegerList(json.getJSONArray("genres"));
		if(hasValue(json, "categories"))
			bc.categories = parseIntegerList(json.getJSONArray("categories"));
		if(json.has("kind"))
			bc.isSerial = json.getInt("kind") == 2;
		if(json.has("seasons_count"))
			bc.seasonCount = Math.max(1, json.getInt("seasons_count"));
		
		if(hasValue(json, "descrtiption")){
			bc.description = json.getString("descrtiption");
			bc.description = bc.description.replace("[p]", "");
			bc.description = bc.description.replace("[/p]", "");
		}

		if(hasValue(json, "kp_rating"))
			bc.kpRating = json.getDouble("kp_rating");
		
		if(hasValue(json, "imdb_rating"))
			bc.imdbRating = json.getDouble("imdb_rating");

		
		if(hasValue(json, "ivi_rating"))
			bc.iviRating = json.getDouble("ivi_rating");
		
		if(hasValue(json, "ivi_rating_10"))
			bc.iviRating10 = json.getDouble("ivi_rating_10");
		

		if(hasValue(json, "country"))
			bc.country = json.getInt("country");
		
		if(hasValue(json, "years")){
			bc.years = parseIntegerList(json.getJSONArray("years"));
			// Years are sorted ascending, so [2012, 2010] becomes [2010, 2012]. Null entries have
			// already been removed by parseIntegerList.
			Collections.sort(bc.years);
		}
		else if(hasValue(json, "year")){
			ArrayList<Integer> years = new ArrayList<Integer>();
			years.add(json.getInt("year"));
			bc.years = years;
		}
    	
    	return bc;
    }
    
    // the tag may hold either a single thumbnail object or an array of them
    private void addArrayOrObject(JSONObject json, String tag, List<Thumbnail> thumbs){
    	try{
    		if(hasValue(json,tag)){
    			
    			// optJSONArray returns null when the value is not an array, so the code falls back
    			// to reading a single object. A value that is neither, such as a string, adds
    			// nothing.
    			JSONArray thumbnail = json.optJSONArray(tag);
    			
    			if(thumbnail == null){
    				
    				JSONObject thumb = json.optJSONObject(tag);
    				if(thumb!= null)
    					thumbs.add(parseThumbnail(thumb));
    			} 
    			else{
    				
    				// For an empty array, parseThumbnailList returns null. addAll then throws
    				// NullPointerException, which the catch below absorbs, so nothing is added.
    				thumbs.addAll(parseThumbnailList(thumbnail));
    			}
    			
    		}
		}
    	catch (Exception e) {}
    }
    
    protected Compilation parseCompilation(JSONObject obj) throws JSONException{
    	
    	// Only id and title are required. thumbnails stays unset when the key is absent, when the
    	// value is neither an array nor an object, or when the array is empty, because
    	// parseThumbnailList returns null for that case.
    	Compilation v = new Compilation(obj.getInt("id"), obj.getString("title"));; 
		
		if(hasValue(obj, "thumbnails")){
			
			JSONArray thumbnail = obj.optJSONArray("thumbnails");
			
			if(thumbnail == null){
				
				JSONObject thumb = obj.optJSONObject("thumbnails");
				if(thumb!= null){
					v.thumbnails = new ArrayList<Thumbnail>();
					v.thumbnails.add(parseThumbnail(thumb));
				}
			} 
			else{
				
				v.thumbnails = parseThumbnailList(thumbnail);
			}
		}
		if(hasValue(obj, "genres"))
			v.genres = parseIntegerList(obj.getJSONArray("genres"));
		
		if(hasValue(obj, "categories"))
			v.categories = parseIntegerList(obj.getJSONArray("categories"));

		// seasons is never left null. seasonCount is the number of season entries, so it is 0 when
		// the key is absent; unlike parseVideo, the count is not raised to 1.
		if(hasValue(obj, "seasons")){
			
			v.seasons = parseSeasonsList(obj.getJSONArray("seasons"));
			v.seasonCount = v.seasons.size();
		}
		else{
			v.seasons = new ArrayList<Season>();
			v.seasonCount = v.seasons.size();
		}
		
		// Compilations read the description key under its normal spelling. The same [p] markers
		// are removed as in parseVideo.
		if(hasValue(obj, "description")){
			v.description = obj.getString("description");
			v.description = v.description.replace("[p]", "");
			v.description = v.description.replace("[/p]", "");
		}

		if(hasValue(obj, "kp_rating"))
			v.kpRating = obj.getDouble("kp_rating");
		if(hasValue(obj, "imdb_rating"))
			v.imdbRating = obj.getDouble("imdb_rating");

		if(hasValue(obj, "ivi_rating"))
			v.iviRating = obj.getDouble("ivi_rating");
		
		if(hasValue(obj, "ivi_rating_10"))
			v.iviRating10 = obj.getDouble("ivi_rating_10");

		if(hasValue(obj, "country"))
			v.country = obj.getInt("country");
		
		if(hasValue(obj, "years")){
			
			JSONArray array = obj.getJSONArray("years");
			// The whole years array is kept, unsorted and with nulls dropped, but only when its
			// first entry is not null.
			if(array!= null && array.length() > 0 && !array.isNull(0)){
				v.years = parseIntegerList(array);
			}
			
		}

    	
    	return v;
    }
    
    /**
     * Returns null when the text is not a JSON object or when id or title is missing.
     */
    public Compilation parseCompilationInfo(String data){
    	Compilation compilation = null;
    	
    	try{
    		JSONObject json = new JSONObject(data);
    		compilation = parseCompilation(json);
    	}
    	catch(Exception converterException) {}
    	
    	return compilation;
    }
    
    public Version parseVersionInfo(String data) {
    	
    	Version version = null;
    	try{
    		// Expects the shape {"res": {"mobile_version": ..., "description": ...}}. Both fields
    		// are required, otherwise the method returns null.
    		JSONObject json = new JSONObject(data).getJSONObject("res");
    		String c1 = json.getString("mobile_version");
    		String c2 = json.getString("description");
    		version = new Version(c1,c2);
    	} 
    	catch(Exception converterException) {}
    	
    	return version;
    }
    
    /**
     * Each element goes through parseReview. The first failure ends the loop and keeps the reviews
     * read before it.
     */
    public List<Review> parseReviewsList(String data){

    	List<Review> reviews = new ArrayList<Review>();
    	try{
    		
    		JSONArray json = new JSONArray(data);
    		for (int i = 0; i < json.length(); i++){
    			JSONObject obj = json.getJSONObject(i);
    			Review r = parseReview(obj);
    			reviews.add(r);
    		}
    		
    	}
    	catch(Exception converterException) {}
    	
    	return reviews;
    }
    
    protected Review parseReview(JSONObject obj) throws JSONException{
    	
    	// Every field is optional, so an empty object still yields a Review. The review's text is
    	// stored in the Title field.
    	Review r = new Review();
    	
    	if(hasValue(obj, "username"))
			r.userName = obj.getString("username");
		
		if(hasValue(obj, "text"))
			r.Title = obj.getString("text");
		
		if(hasValue(obj, "user_rate"))
			r.userRate = obj.getDouble("user_rate");
		
		if(hasValue(obj, "added"))
			r.date = obj.getString("added");
		
		if(hasValue(obj, "avatar"))
			r.avatar = obj.getString("avatar");
		
		return r;
    }
    
    public List<Selection> parseSelectionsList(String text){
    	
    	List<Selection> result = new ArrayList<Selection>(); 
    	
    	JSONArray json;
		try {
			json = new JSONArray(text);
		
	    	for(int i = 0; i < json.length(); i++){
	    		
	    		// Elements that are not objects are skipped rather than ending the loop.
	    		JSONObject obj = json.optJSONObject(i);
	    		
	    		if(obj != null){
	    			
	    			Selection item = new Selection(obj.getInt("id"), obj.getString("title"));
	    			
	    			if(obj.has("compilation_count"))
	            		item.compilationCount = obj.getInt("compilation_count");
	    			
	    			if(obj.has("content_count"))
	            		item.contentCount = obj.getInt("content_count");
	    			
	            	// The thumbnails key is checked with has only, so a JSON null value makes
	            	// getJSONArray throw. The catch then returns the selections read so far. An
	            	// empty array leaves thumbs null.
	            	if(obj.has("thumbnails"))
	            		item.thumbs = parseThumbnailList(obj.getJSONArray("thumbnails"));
	            	
	            	
	            	result.add(item);
	    		}
	    		
	    	}
		} 
		catch (JSONException e) {
			// Only JSONException is caught. Any items added before the failure are still returned.
			return result;
		}
    	return result;
    }
    
}
