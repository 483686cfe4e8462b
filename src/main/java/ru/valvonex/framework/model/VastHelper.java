/*
 * Downloads VAST ad XML, or a bundled raw resource when a test resource id is configured, parses
 * it with DOM into a Vast, and follows wrapper chains. getVast(String) opens the stream and passes
 * it to getVast(InputStream). That method reads the first Ad's InLine or Wrapper, its impressions,
 * its extensions and its first linear creative, and it fires onVastLoad tracking while it parses.
 * collectVasts then walks VASTAdTagURI links level by level, merging each parent's impressions,
 * trackings and click trackings into its child, so the innermost entry carries the tracking of the
 * whole chain. isEmpty and Vast.createFromVastAvd decide which results become playable Avd values.
 */
package ru.valvonex.framework.model;

import android.text.TextUtils;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class VastHelper {
    /**
     * Deepest innerLevel that may still fetch a child; with the root at level 0, a chain yields at
     * most five Vast objects (levels 0 to 4).
     */
    public static final int MAX_VAST_INNER_LEVEL = 4;

    public static Avd loadParse(String string) throws IOException, org.xmlpull.v1.XmlPullParserException {
        // Parses a single document without following wrappers, so a wrapper, empty or failed
        // result gives null from createFromVastAvd; the ad id is fixed at 0.
        return Vast.createFromVastAvd(getVast(string), 0);// adv_id не нужен
    }

    private static InputStream getXmlStream(String vast_url) throws IOException {
        L.dTag("AVD", "Requesting VAST from url: ", vast_url);
        InputStream s = null;
        // если отладка т.е. используем тестовый vast
        if (BaseBuildConfiguration.useTestXmlForVast != -1) {
            L.dTag("AVD", "Test VAST url");
            // Any value other than -1 is used as a raw resource id and vast_url is ignored, so
            // every level of a wrapper chain reads the same resource.
            s = Presenter.getInst().getApplicationContext().getResources().openRawResource(BaseBuildConfiguration.useTestXmlForVast);
        } else {
            URL url = new URL(vast_url);
            // The caller owns the returned stream and must close it.
            s = url.openStream();
        }
        return s;
    }

    /**
     * Загружает вастку
     */
    public static Vast getVast(final String vast_url) throws IOException, XmlPullParserException {
        // Every failure is logged and turned into null, so none of the declared checked exceptions
        // escape. This covers network errors, malformed XML and a NumberFormatException from a
        // numeric attribute or extension.
        Vast vast = null;
        try {
            InputStream s = getXmlStream(vast_url);
            vast = VastHelper.getVast(s);
            if (vast != null && vast.extUrl != null) {
                L.d("Vast ext url: ", vast.extUrl.urlPart);
                L.d("isFinal: ", vast.extUrl.isFinal);
            }
            s.close();
        } catch (Exception e) {
            L.eTag("AVD", e);
            vast = null;
        }
        return vast;
    }

    /**
     * Returns the trimmed value of the first child node that is not blank. For example, children
     * made of whitespace, then CDATA, then whitespace yield the trimmed CDATA text. An element
     * with no children gives an empty string, while one whose children are all blank gives null,
     * so callers may receive either.
     */
    private static String getNode(Element el) {
        NodeList buff = el.getChildNodes();
        if (buff.getLength() != 0) {
            Node node = null;
            String value = null;
            for (int i = 0; i < buff.getLength(); i++) {
                node = buff.item(i);
                if (node != null) {
                    value = node.getNodeValue();
                    value = value.trim();
                }
                if (!TextUtils.isEmpty(value)) {
                    break;
                }
            }
            if (TextUtils.isEmpty(value))
                value = null;
            return value;
        } else {
            return "";
        }
    }

    // Возвращает первый вложенный элемент с указанным тегом или null
    private static Element getFirstItem(Element el, String tag) {
        // getElementsByTagName searches all descendants, not only direct children, so the match
        // may sit several levels deep.
        NodeList buff = el.getElementsByTagName(tag);
        if (buff != null && buff.getLength() > 0) {
            return (Element) el.getElementsByTagName(tag).item(0);
        } else {
            return null;
        }
    }

    // Преобразует полученный XML в документ
    private static Document getDocument(InputStream s) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // запрещаем DOCTYPE, чтобы внешние сущности не раскрывались
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // парсер не поддерживает эту настройку
        }
        // Because DOCTYPE is disallowed, a document that declares one makes parse throw
        // SAXException, which getVast(String) turns into null.
        DocumentBuilder db = dbf.newDocumentBuilder();
        return db.parse(s);
    }

    /**
     * Собирает вастку и все вложенные в нее вастки (до MAX_VAST_INNER_LEVEL уровней) в список
     */
    public static List<Vast> collectVasts(final Vast vast) {
        // A null root yields an empty list; otherwise the root comes first and deeper levels
        // follow in order.
        LinkedList<Vast> inlineLinks = new LinkedList<Vast>();
        if (vast != null) {
            inlineLinks.add(vast);
        }
        return collectVasts(inlineLinks);
    }

    /**
     * Разбирает все открытые ссылки на вастки и возвращает список результатов
     * innerLinks базовые параметры, содержащие указатели на следующие уровни рекурсии
     */
    private static List<Vast> collectVasts(final LinkedList<Vast> innerLinks) {
        final List<Vast> result = new ArrayList<Vast>();
        collectVasts(innerLinks, result);
        return result;
    }

    /**
     * Each call processes one queue entry and then recurses until the queue is empty. Each entry
     * enqueues at most one child, so the queue never holds more than one Vast, and
     * MAX_VAST_INNER_LEVEL bounds the recursion depth.
     */
    private static void collectVasts(final LinkedList<Vast> vastsHolder, final List<Vast> result) {
        if (vastsHolder == null || vastsHolder.isEmpty()) {
            return;
        }
        final Vast vast = vastsHolder.remove();
        if (vast.innerLevel < MAX_VAST_INNER_LEVEL) {
            // getChildVast returns null for an inline Vast with no innerVastLink or for a failed
            // download, which ends the chain; the child's level is the parent's level plus one.
            final Vast innerVast = vast.getChildVast(vast.innerLevel);
            if (innerVast != null) {
                vastsHolder.add(innerVast);
                // Merging happens before the child is processed, so when the child fetches its own
                // child it passes on the lists it has already accumulated. For example,
                // impressions A at level 0 and B at level 1 leave level 2 holding its own, B's and
                // A's.
                prepareChildVast(vast, innerVast);
            }
        }
        result.add(vast);
        collectVasts(vastsHolder, result);
    }

    private static void prepareChildVast(final Vast vast, final Vast innerVast) {
        innerVast.impressions = ArrayUtils.concatenateStringArrays(innerVast.impressions, vast.impressions);
        // A wrapper child without a linear creative gets an empty VastAvd so the parent's
        // trackings still travel down. An inline child without one receives impressions but no
        // trackings or click trackings. Nothing besides impressions is merged when the parent's
        // vastAvd is null, as happens for a root wrapper without a Linear.
        if (innerVast.wrapper && innerVast.vastAvd == null) {
            innerVast.vastAvd = new Vast.VastAvd();
        }
        if (vast.vastAvd != null && innerVast.vastAvd != null) {
            // Child trackings are null when its Linear had no Tracking elements, so a list is
            // created before the parent's are appended.
            if (innerVast.vastAvd.trackings == null) {
                innerVast.vastAvd.trackings = new ArrayList<Vast.Tracking>();
            }
            if (vast.vastAvd.trackings != null) {
                innerVast.vastAvd.trackings.addAll(vast.vastAvd.trackings);
            }
            innerVast.vastAvd.clickTracking.addAll(vast.vastAvd.clickTracking);
        }
    }

    /**
     * Главный парсер для вастки
     */
    public static Vast getVast(InputStream s) throws SAXException, IOException, ParserConfigurationException, ParseException {
        Vast vast = new Vast();
        Document dom = getDocument(s);

        // Only the first VAST element and its first Ad are read; InLine takes precedence over
        // Wrapper, and when neither exists the method returns null.
        Element root = (Element) dom.getElementsByTagName("VAST").item(0);
        Element buff = (Element) root.getElementsByTagName("Ad").item(0);
        Element node = getFirstItem(buff, "InLine");
        if (node == null) {
            node = getFirstItem(buff, "Wrapper");
            if (node == null) {
                return null;
            }
            L.dTag("AVD", "Vast is wrapper");
            vast.wrapper = true;

            //нужно если надо доставать вастку из вастки
            NodeList vastTag = node.getElementsByTagName("VASTAdTagURI");
            final int vastTagSize = vastTag.getLength();
            if (vastTagSize > 0) {
                // Only the first VASTAdTagURI is kept; without one, innerVastLink stays null and
                // collectVasts treats this wrapper as the end of the chain.
                vast.innerVastLink = getNode((Element) vastTag.item(0));
            }
        }

        // Impression entries may be null or empty (see getNode); createFromVastAvd skips blank
        // ones when building px_vast_audit.
        NodeList impressions = node.getElementsByTagName("Impression");
        final int impSize = impressions.getLength();
        if (impSize > 0) {
            vast.impressions = new String[impSize];
            for (int i = 0; i < impSize; i++) {
                vast.impressions[i] = getNode((Element) impressions.item(i));
            }
        }

        buff = getFirstItem(node, "Extensions");
        if (buff != null) {
            NodeList buff1;
            buff1 = buff.getElementsByTagName("Extension");
            for (int i = 0; i < buff1.getLength(); i++) {
                Element ext = (Element) buff1.item(i);
                // Extension elements anywhere under Extensions are scanned, and a later Urlmod
                // replaces an earlier one in extUrl.
                if (ext.getAttribute("type").equals("Urlmod")) {
                    Vast.ExtensionUrl eUrl = new Vast.ExtensionUrl();
                    String extBuff;
                    eUrl.isFinal = ext.getAttribute("final");
                    // getAttribute returns an empty string for a missing attribute, so an absent
                    // or unknown scope or method keeps the -1 default.
                    extBuff = ext.getAttribute("scope");
                    if (extBuff.equals("block")) {
                        eUrl.scope = Vast.ExtensionUrl.SCOPE_BLOCK;
                    } else if (extBuff.equals("session")) {
                        eUrl.scope = Vast.ExtensionUrl.SCOPE_SESSION;
                    }
                    extBuff = ext.getAttribute("method");
                    if (extBuff.equals("replace")) {
                        eUrl.method = Vast.ExtensionUrl.METHOD_REPLACE;
                    } else if (extBuff.equals("append")) {
                        eUrl.method = Vast.ExtensionUrl.METHOD_APPEND;
                    }
                    eUrl.urlPart = getNode(getFirstItem(ext, "urlpart"));
                    vast.extUrl = eUrl;
                } else if (ext.getAttribute("type").equals("CustomTracking")) {
                    NodeList trackList = ext.getElementsByTagName("Tracking");
                    int trackListSize = trackList.getLength();
                    // Each CustomTracking extension replaces extensionTracks, so only the last
                    // one's onVastEmpty and onVastLoad URLs survive; other events are ignored.
                    vast.extensionTracks = new Vast.ExtensionTracks();
                    vast.extensionTracks.onVastEmpty = new ArrayList<String>();
                    vast.extensionTracks.onVastLoad = new ArrayList<String>();
                    for (int iter = 0; iter < trackListSize; iter++) {
                        Element trackElement = (Element) trackList.item(iter);
                        if (trackElement.getAttribute("event").equals("onVastEmpty")) {
                            vast.extensionTracks.onVastEmpty.add(getNode(trackElement));
                        } else if (trackElement.getAttribute("event").equals("onVastLoad")) {
                            vast.extensionTracks.onVastLoad.add(getNode(trackElement));
                        }
                    }

                }
            }
        }
        // onVastLoad URLs are fired as soon as extensions are read, before creatives are examined.
        // They are therefore sent even when the ad turns out to have no playable media, and again
        // for each level of a wrapper chain that declares them.
        checkOnLoadTracking(vast);
        buff = getFirstItem(node, "Creatives");
        if (buff != null) {
            L.dTag("AVD", "We have <Creatives> tag");
            // This labelled block lets an inline Linear with no MediaFile at all exit early. It
            // leaves vastAvd as a fresh VastAvd with a null mediaFile, so isEmpty reports the Vast
            // as empty.
            valueOfSkip:
            {
                // Only the first Creative is examined; if it has no Linear, no VastAvd is built
                // even when a later Creative has one.
                node = getFirstItem(buff, "Creative");
                if (node != null) {
                    L.dTag("AVD", "We have <Creative> tag");
                    node = getFirstItem(node, "Linear");
                    if (node != null) {
                        L.dTag("AVD", "We have <Linear> tag");

                        Vast.VastAvd vastAvd = new Vast.VastAvd();
                        Element elemTrackingEvents = getFirstItem(node, "TrackingEvents");
                        Element elemDuration = getFirstItem(node, "Duration");
                        Element elemVideoClicks = getFirstItem(node, "VideoClicks");

                        int duration = 0;
                        if (elemDuration != null) {
                            String stringDur = getNode(elemDuration);
                            // This duration is copied into every MediaFile of the creative; for
                            // example, 00:00:30 gives 30 seconds.
                            duration = parseDateString(stringDur);
                        }
                        if (elemTrackingEvents != null) {
                            NodeList trackings = elemTrackingEvents.getElementsByTagName("Tracking");
                            if (trackings.getLength() > 0) {
                                // trackings stays null when TrackingEvents has no Tracking
                                // children; prepareChildVast and createFromVastAvd both allow for
                                // that.
                                vastAvd.trackings = new ArrayList<Vast.Tracking>(trackings.getLength());
                            }
                            for (int j = 0; j < trackings.getLength(); j++) {
                                Vast.Tracking tracking = new Vast.Tracking();
                                Element what = (Element) trackings.item(j);
                                tracking.event = what.getAttribute("event");
                                tracking.url = getNode(what);
                                vastAvd.trackings.add(tracking);
                            }
                        }
                        if (elemVideoClicks != null) {
                            NodeList tmpTopNodes = elemVideoClicks.getElementsByTagName("ClickTracking");
                            if (tmpTopNodes.getLength() > 0) {
                                // clickTracking already holds an empty list from VastAvd, so it is
                                // never null after this point.
                                vastAvd.clickTracking = new ArrayList<String>();
                            }
                            for (int j = 0; j < tmpTopNodes.getLength(); j++) {
                                Element what = (Element) tmpTopNodes.item(j);
                                vastAvd.clickTracking.add(getNode(what));
                            }
                        }

                        Element elemClick = getFirstItem(node, "ClickThrough");
                        if (elemClick != null) {
                            vastAvd.link = getNode(elemClick);
                        }
                        // isClickable first reflects whether ClickThrough produced text, and an
                        // isClickable extension can then override it either way. createFromVastAvd
                        // drops the link when the flag is false.
                        vastAvd.isClickable = !TextUtils.isEmpty(vastAvd.link);

                        // Linear-level Extension elements carry skipTime in seconds, skipAd,
                        // addClick, isClickable and linkTxt. A non-numeric skipTime or isClickable
                        // throws here, and the URL overload then discards the whole Vast.
                        NodeList buffExt = node.getElementsByTagName("Extension");
                        for (int j = 0; j < buffExt.getLength(); j++) {
                            elemClick = (Element) buffExt.item(j);
                            String type = elemClick.getAttribute("type");
                            if (Vast.VastAvd.ADD_CLICK.equals(type)) {
                                vastAvd.addClick = getNode(elemClick);
                            } else if (Vast.VastAvd.SKIP_TIME.equals(type)) {
                                vastAvd.skipTime = Integer.parseInt(getNode(elemClick));
                            } else if (Vast.VastAvd.SKIP_AD.equals(type)) {
                                vastAvd.skipAvd = getNode(elemClick);
                            } else if (Vast.VastAvd.IS_CLICKABLE.equals(type)) {
                                vastAvd.isClickable = Integer.parseInt(getNode(elemClick)) == 1;
                            } else if (Vast.VastAvd.LINK_TEXT.equals(type)) {
                                vastAvd.linkText = getNode(elemClick);
                            }
                        }
                        List<Vast.MediaFile> mediaList = new ArrayList<Vast.MediaFile>();
                        // A MediaFiles container is preferred; without one, MediaFile elements
                        // anywhere in the Linear are accepted. A wrapper with no media continues
                        // past this point so its VastAvd can carry trackings.
                        elemClick = getFirstItem(node, "MediaFiles");
                        NodeList nodeMedia;
                        if (elemClick != null) {
                            nodeMedia = elemClick.getElementsByTagName("MediaFile");
                            fillMediaFiles(nodeMedia, mediaList, duration);
                        } else {
                            nodeMedia = node.getElementsByTagName("MediaFile");
                            if (nodeMedia != null && nodeMedia.getLength() > 0) {
                                fillMediaFiles(nodeMedia, mediaList, duration);
                            } else if (!vast.wrapper) {
                                vast.vastAvd = new Vast.VastAvd();
                                // если нет ни одного MediaFile, то эмулируем отсутствие авдшки
                                break valueOfSkip;
                            }
                        }

                        // Files are sorted by ascending bitrate. createFromVastAvd then labels
                        // them with qualities from the last entry of QualityCenter's list
                        // downward, so the lowest bitrate gets the last quality and files beyond
                        // the list's length reuse the first one.
                        Collections.sort(mediaList, new Comparator<Vast.MediaFile>() {
                            @Override
                            public int compare(Vast.MediaFile object, Vast.MediaFile o) {
                                return object.bitrate.compareTo(o.bitrate);
                            }
                        });

                        vastAvd.mediaFile = new Vast.MediaFile[mediaList.size()];
                        for (int j = 0; j < mediaList.size(); j++) {
                            vastAvd.mediaFile[j] = mediaList.get(j);
                        }
                        // An inline Linear whose media were all filtered out (non-mp4, VPAID or
                        // empty URL) leaves vast.vastAvd null. Wrappers keep their VastAvd
                        // regardless, so trackings can be merged into children.
                        if (vastAvd.mediaFile.length > 0 || vast.wrapper) {
                            vast.vastAvd = vastAvd;
                        }
                    }
                }
            }
        }

        return vast;
    }

    private static void checkOnLoadTracking(Vast vast) {
        if (vast != null && vast.extensionTracks != null && vast.extensionTracks.onVastLoad != null) {
            for (int i = 0; i < vast.extensionTracks.onVastLoad.size(); i++) {
                // loadUrl is called once per URL in list order, so duplicate URLs are sent again.
                StatisticLayer.loadUrl(vast.extensionTracks.onVastLoad.get(i));
            }
        }
    }

    private static void fillMediaFiles(final NodeList nodeMedia, final List<Vast.MediaFile> mediaList, final int duration) {
        // errorVastVideoUrl replaces all real files with a single placeholder of 15 seconds.
        // emulateEmptyMediaFileNode adds no files, so the caller sees an empty list.
        if(BaseBuildConfiguration.errorVastVideoUrl){
            Vast.MediaFile mediaFile = new Vast.MediaFile();
            mediaFile.url = "fail.mp4";
            mediaFile.duration = 15;
            mediaList.add(mediaFile);
        } else if (!BaseBuildConfiguration.emulateEmptyMediaFileNode) {
            Vast.MediaFile mediaFile;
            for (int j = 0; j < nodeMedia.getLength(); j++) {
                Element mediaNode = (Element) nodeMedia.item(j);
                // getAttribute returns an empty string when apiFramework is absent, so such files
                // pass the VPAID check.
                String attr = mediaNode.getAttribute("apiFramework");
                //исключаем медиафайлы со своим плеером (VPAID)
                if (attr == null || !attr.contains("VPAID")) {
                    mediaFile = new Vast.MediaFile();
                    // bitrate is required: a missing or non-numeric attribute throws
                    // NumberFormatException here, even for a file the type check would later drop.
                    mediaFile.bitrate = Integer.parseInt(mediaNode.getAttribute("bitrate"));
                    mediaFile.delivery = mediaNode.getAttribute("delivery");
                    mediaFile.height = mediaNode.getAttribute("height");
                    mediaFile.type = mediaNode.getAttribute("type");
                    mediaFile.width = mediaNode.getAttribute("width");
                    mediaFile.url = getNode(mediaNode);
                    mediaFile.duration = duration;

                    // игнорируем медиафайлы не mp4
                    if ("video/mp4".equals(mediaFile.type) && !TextUtils.isEmpty(mediaFile.url)) {
                        // Only an exact video/mp4 type with a non-blank URL is kept, and the
                        // duration comes from the Linear rather than from the file.
                        mediaList.add(mediaFile);
                    }
                }
            }
        }
    }

    /**
     * Преобразует время, записанное в формате HH:mm:ss, в количество секунд
     */
    public static int parseDateString(final String string) {
        // Hours and minutes must be integers, and seconds may carry a fraction that is truncated;
        // for example, 01:02:03.9 gives 3600 + 120 + 3 = 3723. Null input, fewer than three parts
        // or a non-numeric part give 0.
        if (string == null) return 0;
        String[] strings = string.split(":");
        try {
            int ret = Integer.parseInt(strings[0]) * 60 * 60;
            ret += Integer.parseInt(strings[1]) * 60;
            ret += (int) Double.parseDouble(strings[2]);
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Проверяет содержит вастка данные или нет
     */
    public static boolean isEmpty(final Vast vast) {
        // A wrapper whose VastAvd was kept without media also counts as empty.
        return vast == null || vast.vastAvd == null || vast.vastAvd.mediaFile == null || vast.vastAvd.mediaFile.length == 0;
    }
}
