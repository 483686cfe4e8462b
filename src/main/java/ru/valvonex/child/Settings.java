/*
 * Static configuration holder. init picks the API site id from the device type (tablet or
 * handset), derives the prefixed site id, and creates the cache settings. Cache() returns null
 * until init has run. Connection endpoints and credentials live in a per-instance inner class, so
 * they are reached through a Settings object, not statically.
 */
package ru.valvonex.child;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

import ru.valvonex.child.utils.CacheUtils;
import ru.valvonex.child.utils.Device;

public class Settings {
	private static final String SITE_ID_TABLET  = "212";
	private static final String SITE_ID_HANDSET = "213";

    private static CacheSettings   cache;
	
	/**
	 * Handset by default until init runs; siteId is first derived from this default when the class
	 * loads, then recomputed in init.
	 */
	public static String apiSiteId  = SITE_ID_HANDSET;
	public static String siteId     = b2bSiteId(Settings.apiSiteId);
	public static String gaId       = "UA-00000000-0";
    public static int    networkTimeout   = 20000;
    /**
     * 15 * 1024 * 1024 = 15,728,640 bytes.
     */
    public static final int MAX_CACHE_SIZE         = 15*1024*1024;
    
    public static final String GA_PLATFORM_PHONES = "Android-kids-phones";
    public static final String GA_PLATFORM_TABLET = "Android-kids-tablets";
    
    public static void init(Context context) {
        apiSiteId = ( Device.isTablet(context) ) ? SITE_ID_TABLET : SITE_ID_HANDSET;
        siteId    = b2bSiteId(apiSiteId);
		// Each init builds a new CacheSettings, whose constructor creates the .nomedia marker.
		cache    = new CacheSettings();
	}
	
	private ConnectionSettings connection = new ConnectionSettings();

    public static CacheSettings    Cache()      { return cache; }
    public        ConnectionSettings Connection() { return connection; }
	
	public static class CacheSettings {
		private static final String IMAGE_CACHE_FOLDER = "images";
        private static final String ADV_CACHE_FOLDER   = "cache";

        private String cacheFolderName = "/Android/data/ru.valvonex.child/files/";

        /**
         * Opening in append mode and closing at once creates an empty .nomedia file if it is
         * missing and leaves an existing one intact; the Android media scanner then skips this
         * folder. Every exception is swallowed, so if the folder does not exist yet, no marker is
         * made.
         */
        public CacheSettings() {
            try {
                String noMediaFilePath = this.getRootCacheFolder()+"/.nomedia";
                FileOutputStream fout = new FileOutputStream(noMediaFilePath, true);
                fout.close();
            } catch (Exception e) {
            }
        }

        public void clearImageCache() {
            CacheUtils.clearOldCache(new File(getImageCache()));
        }
		
        private File getCache() {
            return new File(Environment.getExternalStorageDirectory(), cacheFolderName);
        }
        
        public String getImageCache() {
            return new File(getCache(), IMAGE_CACHE_FOLDER).getAbsolutePath();
        }

        /**
         * Returns the "cache" subfolder, not the "images" one, despite the helper's name.
         */
        public String getCacheFolder() {
            return getImageCacheFile().getAbsolutePath();
        }

        private File getImageCacheFile() {
            return new File(getCache(), ADV_CACHE_FOLDER);
        }

        private String getRootCacheFolder() {
            return getCache().getAbsolutePath();
        }
	}
	
	public class ConnectionSettings {
        private String shareUriBase = "http://www.kids-video.example/video/view/?id=";

        private String imageUriBase = "";

		/**
		 * Plain concatenation with no separator: "foo" becomes ".../mobileapi/foo", which relies
		 * on uriBase ending in a slash.
		 */
		public String getUriForQuery(String query) { return uriBase+query; }
		public String getImageUriForImage(String imagePath) {
			return imageUriBase+imagePath;
		}
		
		// собираем линк для расшаривания видео
		public String getShareUriForVideo(int id) { return shareUriBase+Integer.toString(id); }

		private String uriBase  = "http://www.kids-video.example/mobileapi/";

		private String username = "API_USERNAME_PLACEHOLDER";
		private String password = "API_PASSWORD_PLACEHOLDER";
        public String getUsername() { return username; }
        public String getPassword() { return password; }

        public static final String advStatisticUrl = "http://advstat.kids-video.example/";
        public static final String problemReportUrl = "http://action.kids-video.example/mobilesupport.php";

        // DA
        public static final String daApiUrl   = "http://api.partner-service.example/api/json/";
        public static final String daUsername = "DA_USERNAME_PLACEHOLDER";
        public static final String daPassword = "DA_PASSWORD_PLACEHOLDER";
        }

    /**
     * Adds an "s" prefix, e.g. "212" becomes "s212".
     */
    private static String b2bSiteId(String apiSiteId) {
        return "s"+apiSiteId;
    }
}
