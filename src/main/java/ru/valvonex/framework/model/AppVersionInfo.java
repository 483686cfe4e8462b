/*
 * Parses a version-check JSON reply into public fields: update flag and text, the last version id,
 * capability switches and parameter values. Every key is read only when present and not JSON null,
 * so absent keys leave the field defaults (false, null or 0). A capabilities or parameters value
 * that is not an object, or a flag that is not a boolean, makes the constructor throw
 * JSONException.
 */
package ru.valvonex.framework.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionInfo {
    public static final String CRITICAL_UPDATE = "critical_update";
    public static final String DESCRIPTION = "description";
    public static final String PUBLICATION_DATE = "publication_date";
    public static final String CAPABILITIES = "capabilities";
    public static final String PARAMETERS = "parameters";
    public static final String ZALVOTIX_AUDIT_LINKS = "zalvotix_audit_links";
    public static final String ZALVOTIX = "zalvotix";
    public static final String MEGAFON_NO_BOUNDARIES = "megafon_no_boundaries";
    public static final String VERSION = "version";
    public static final String LAST_VERSION_ID = "last_version_id";
    public static final String GA_ID = "ga_id";

    public String gaId = null;
    public boolean isZalvotixEnable = false;
    public boolean isMegafonNoBoundaries = false;
    /**
     * Stays null when no audit links are sent; otherwise holds one or more link strings.
     */
    public String[] zalvotixAudits = null;
    public String version;
    public String description;
    public String publication_date;
    public int last_version_id;
    public boolean isCriticalUpdate = false;

    public AppVersionInfo(JSONObject appVersion) throws JSONException {
        if (appVersion.has(CAPABILITIES) && !appVersion.isNull(CAPABILITIES)) {
            JSONObject capabilities = appVersion.getJSONObject(CAPABILITIES);

            if (capabilities.has(ZALVOTIX) && !capabilities.isNull(ZALVOTIX)) {
                // getBoolean accepts true or false or their string forms; anything else throws
                // JSONException out of the constructor.
                isZalvotixEnable = capabilities.getBoolean(ZALVOTIX);
            }
            // Only presence is checked, so even a false or null value sets this flag.
            if (capabilities.has(MEGAFON_NO_BOUNDARIES)) {
                isMegafonNoBoundaries = true;
            }
        }
        if (appVersion.has(PARAMETERS) && !appVersion.isNull(PARAMETERS)) {
            JSONObject parameters = appVersion.getJSONObject(PARAMETERS);
            if (parameters.has(ZALVOTIX_AUDIT_LINKS) && !parameters.isNull(ZALVOTIX_AUDIT_LINKS)) {
                // Either an array of links or a single link
                try{
                    JSONArray audits = parameters.getJSONArray(ZALVOTIX_AUDIT_LINKS);
                    zalvotixAudits = new String[audits.length()];
                    for (int i = 0; i<zalvotixAudits.length; ++i){
                        zalvotixAudits[i] = audits.getString(i);
                    }
                } catch (Exception e){
                    // getJSONArray throws for a value that is not an array, so a single string
                    // such as "a" becomes the one-element array {"a"}.
                    zalvotixAudits = new String[]{parameters.getString(ZALVOTIX_AUDIT_LINKS)};
                }
            }
            if (parameters.has(GA_ID) && !parameters.isNull(GA_ID)){
                gaId = parameters.getString(GA_ID);
            }
        }
        if (appVersion.has(PUBLICATION_DATE) && !appVersion.isNull(PUBLICATION_DATE)) {
            publication_date = appVersion.getString(PUBLICATION_DATE);
        }
        if (appVersion.has(VERSION) && !appVersion.isNull(VERSION)) {
            version = appVersion.getString(VERSION);
        }
        if (appVersion.has(DESCRIPTION) && !appVersion.isNull(DESCRIPTION)) {
            description = appVersion.getString(DESCRIPTION);
        }
        if (appVersion.has(LAST_VERSION_ID) && !appVersion.isNull(LAST_VERSION_ID)) {
            // Read as text and then parsed: "42" or 42 gives 42, "4.2" or "" gives -1, and a
            // missing key leaves 0.
            String versionId = appVersion.getString(LAST_VERSION_ID);
            try {
                last_version_id = Integer.parseInt(versionId);
            } catch (Exception ignore) {
                last_version_id = -1;
            }
        }
        if (appVersion.has(CRITICAL_UPDATE) && !appVersion.isNull(CRITICAL_UPDATE)) {
            isCriticalUpdate = appVersion.getBoolean(CRITICAL_UPDATE);
        }
    }
}
