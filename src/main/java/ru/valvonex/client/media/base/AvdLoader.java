/*
 * Loads the ad list for one video and ad slot through the JSON-RPC client, then resolves every
 * VAST or VAST-VI entry by fetching its wrapper chain and turning it into playable ads. Ordinary
 * entries are kept as they are. VAST entries that yield nothing, or VAST-VI entries whose chain
 * ends empty without a final extension URL, mark the attempt for reload. The failing order ids go
 * into an exclusion set and the ids already accepted are kept. loadAndCheckAdvs repeats the RPC
 * with those sets until an attempt needs no reload or its retries run out. Extension URLs in the
 * chains rewrite the urlPart of the shared and per-block contexts; each attempt restores both
 * before a reload.
 */
package ru.valvonex.client.media.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.model.BaseIviJsonRpc;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcAvdContext;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.StatisticLayer;
import ru.valvonex.framework.model.Vast;
import ru.valvonex.framework.model.VastHelper;
import ru.valvonex.framework.model.value.Avd;
import ru.valvonex.framework.model.value.AvdList;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

public class AvdLoader {
    private final RpcContext context;
    private final int type;
    private final long videoId;
    private final RpcAvdContextFactory factory;
    private final IAdvDatabase.Factory databaseFactory;
    /**
     * Accumulates accepted ads across every attempt of one loader, since nothing clears it between
     * reloads; getAvdList snapshots it.
     */
    private List<Avd> avds = new ArrayList<Avd>();
    /**
     * Order ids that failed to resolve, passed back to the server as excludeOrders on every
     * reload.
     */
    private Set<Integer> excludeOrders = new HashSet<Integer>();
    /**
     * Ids of ads accepted so far, sent on reload as serialVideoIds.
     */
    private Set<Integer> goodAdvIds = new HashSet<Integer>();
    /**
     * Vast handled for the previous VAST entry (the root of its chain, or the empty tail on a
     * VAST-VI reload), used to decide whether an empty VAST-VI result triggers a reload.
     */
    private Vast previousVast;

    public AvdLoader(final RpcContext context, final int type, final long videoId, final RpcAvdContextFactory factory, final IAdvDatabase.Factory database) {
        this.context = context;
        this.type = type;
        this.videoId = videoId;
        avds = new ArrayList<Avd>();
        this.factory = factory;
        this.databaseFactory = database;
    }

    /**
     * Runs one RPC round and returns true when some entry failed and another round is needed; once
     * that happens, later entries are only checked and excluded, never added to avds.
     */
    private boolean loadAttempt(final RpcAvdContext avdContext) throws Exception {
        L.ee("Load attempt");
        BaseIviJsonRpc jsonRPC = new BaseIviJsonRpc(databaseFactory.create());
        AvdList avdList = null;
        // With advertising disabled in the build configuration the RPC is skipped and an empty
        // list is used, so the loop does nothing and false is returned.
        if (BaseBuildConfiguration.isAdvertisementEnable) {
            avdList = jsonRPC.getAvd(String.valueOf(videoId), avdContext, type, false);
        }
        if (avdList == null) {
            avdList = new AvdList(type, new Avd[0]);
        }
        L.dTag("AVD", "{New loading attempt}");
        int i = 0;
        // Copies of both urlPart values taken before any extension URL rewrites them, so a reload
        // can restore the state this attempt started from; both must be non-null here.
        String urlPart = new String(context.urlPart);
        String urlPartFromContext = new String(avdContext.urlPart);
        boolean needReload = false;
        L.dTag("AVD", "We load ", avdList.avds.length, " avds");
        L.dTag("AVD", "exclude orders ", excludeOrders);
        L.dTag("AVD", "good ids ", goodAdvIds);

        for (Avd avd : avdList.avds) {
            L.dTag("AVD", "{New advertisement}");
            L.dTag("AVD", "Type: ", avd.content_type);
            L.dTag("AVD", "Order_id: ", avd.order_id);
            if (isVastOrVastvi(avd)) {
                boolean stop = false;
                String url = avd.third_party_adv_xml_link;
                // Only VAST-VI links get the context and block url parts appended; plain VAST
                // links are fetched as given.
                if (!isVast(avd)) {
                    url = prepareVastUrl(url, context.urlPart, avdContext.urlPart);
                }
                L.d("Block context urlPart:", avdContext.urlPart);
                Vast vast = VastHelper.getVast(url);
                List<Vast> vasts = VastHelper.collectVasts(vast);
                L.dTag("AVD", "We have collected ", vasts.size(), " vasts");
                // Relies on collectVasts returning a non-empty list; the tail is the only place an
                // actual ad can be, so a trailing wrapper is treated like no ad.
                Vast lastVast = vasts.get(vasts.size() - 1);
                if (lastVast != null && lastVast.wrapper) {
                    // a wrapper at the end of the chain carries no ad of its own
                    lastVast = null;
                }

                // Fires onVastEmpty tracking only when every vast in the chain is empty; the
                // result is not used here.
                sendOnVastEmptyAudits(vasts);
                if (isVastVi(avd)) {
                    L.dTag("AVD", "isEmpty: ", VastHelper.isEmpty(lastVast));
                    // An empty VAST-VI tail triggers a reload unless the previous entry's vast
                    // carries an extension URL marked final; the order is excluded and the loop
                    // moves on without adding anything.
                    if ((previousVast == null || isNotFinalExtensionUrl(previousVast)) && VastHelper.isEmpty(lastVast)) {
                        L.dTag("AVD", "We will reload advs");
                        needReload = true;
                        context.urlPart = urlPart;
                        avdContext.urlPart = urlPartFromContext;
                        excludeOrders.add(avd.order_id);
                        L.dTag("AVD", "We will add ", avd.order_id, " to excludeOrders");
                        previousVast = lastVast;
                        i++;
                        continue;
                    }
                    // Applies the chain's extension URLs, with the block context as the scoped
                    // target and the loader context as the whole-context target; true means the
                    // chain ended, so later entries from the server are dropped.
                    boolean noMoreVasts = processVastChain(vasts, avdContext, context);
                    if (noMoreVasts) {
                        // Keeps entries 0..i, so the current entry is the last one; for example i
                        // = 1 keeps two entries.
                        avdList.avds = removeAllAfter(i + 1, avdList.avds);
                        stop = true;
                    }
                }

                List<Avd> advsFromVast = Vast.createAvdFromVasts(vasts, avd.id);
                L.dTag("AVD", advsFromVast);
                // No ads from the chain counts as a failure even for plain VAST entries; url parts
                // are restored only the first time a reload is flagged.
                if (advsFromVast == null || advsFromVast.size() == 0) {
                    if (!needReload) {
                        needReload = true;
                        context.urlPart = urlPart;
                        avdContext.urlPart = urlPartFromContext;
                    }
                    L.dTag("AVD", "We will add ", avd.order_id, " to excludeOrders");
                    excludeOrders.add(avd.order_id);
                } else {
                    // Once a reload is flagged this round, good results are not stored, because
                    // the next round asks the server again with the exclusions.
                    if (!needReload) {
                        fillAudits(advsFromVast, avd);
                        goodAdvIds.add(avd.id);
                        avds.addAll(advsFromVast);
                    }
                }
                if (stop)
                    return needReload;

                // Stores the root of the chain, not the tail, for the next VAST-VI check.
                previousVast = vast;
            } else {
                // Non-VAST entries are accepted unchanged as long as no reload has been flagged
                // earlier in the round.
                if (!needReload) {
                    goodAdvIds.add(avd.id);
                    avds.add(avd);
                }
            }
            i++;
        }

        return needReload;
    }

    /**
     * Returns true and fires every onVastEmpty URL of every vast only when no vast in the chain is
     * non-empty; a null or empty list returns false.
     */
    private static boolean sendOnVastEmptyAudits(final List<Vast> vasts) {
        if (vasts == null || vasts.size() == 0) return false;
        //Проверяем, есть ли хоть один не-пустой васт
        for (Vast vast : vasts) {
            if (!VastHelper.isEmpty(vast)) {
                return false;
            }
        }
        L.dTag("AVD", "We will be sending onVastEmpty extension");
        for (Vast vast : vasts) {
            if (vast.extensionTracks != null && vast.extensionTracks.onVastEmpty != null) {
                for (String audit : vast.extensionTracks.onVastEmpty) {
                    StatisticLayer.loadUrl(audit);
                }
            }
        }
        return true;
    }

    /**
     * Appends the parent entry's pixel lists to each ad built from its chain, so both the
     * VAST-level and the server-level trackers fire at each mark.
     */
    private static void fillAudits(final List<Avd> advsFromVast, final Avd avd) {
        for (Avd adv : advsFromVast) {
            adv.px_audit = ArrayUtils.concatenateStringArrays(adv.px_audit, avd.px_audit);
            adv.px_audit_25 = ArrayUtils.concatenateStringArrays(adv.px_audit_25, avd.px_audit_25);
            adv.px_audit_50 = ArrayUtils.concatenateStringArrays(adv.px_audit_50, avd.px_audit_50);
            adv.px_audit_75 = ArrayUtils.concatenateStringArrays(adv.px_audit_75, avd.px_audit_75);
            adv.px_audit_100 = ArrayUtils.concatenateStringArrays(adv.px_audit_100, avd.px_audit_100);
        }
    }

    /**
     * Allows one initial attempt plus up to four reloads, stopping as soon as an attempt returns
     * false, and then returns whatever ads have built up.
     */
    private AvdList loadAndCheckAdvs(final RpcAvdContext avdContext) throws Exception {
        boolean needReload;
        needReload = loadAttempt(avdContext);
        L.dTag("AVD", "needReload: ", needReload);
        int timesReload = 4;
        while (timesReload > 0 && needReload) {
            // The sets are copied to int arrays each round because they grow during every attempt.
            int[] excludeOrders = new int[this.excludeOrders.size()];
            int i = 0;
            for (Integer orderID : this.excludeOrders) {
                excludeOrders[i++] = orderID;
            }
            int serialVideoIds[] = new int[goodAdvIds.size()];
            i = 0;
            for (Integer videoId : goodAdvIds) {
                serialVideoIds[i++] = videoId;
            }
            // The same array goes to both contexts, so the loader context and the block context
            // report identical accepted ids.
            context.serialVideoIds = serialVideoIds;
            avdContext.serialVideoIds = serialVideoIds;
            avdContext.excludeOrders = excludeOrders;
            needReload = loadAttempt(avdContext);
            timesReload--;
        }
        return getAvdList();
    }


    /**
     * Does all loading synchronously in the caller, then gives each returned ad its own context
     * built from the loader context and that ad's id.
     */
    public AvdList loadAvdCurThread() throws Exception {
        final RpcAvdContext avdContext = factory.create(context, (int) videoId);
        AvdList avdList = loadAndCheckAdvs(avdContext);
        // Every ad shares the block context's final excludeOrders array; the loop runs under the
        // AvdController lock.
        synchronized (AvdController.sync) {
            for (int i = 0; i < avdList.avds.length; i++) {
                avdList.avds[i].context = factory.create(context, avdList.avds[i].id);
                avdList.avds[i].context.excludeOrders = avdContext.excludeOrders;
            }
        }
        L.dTag("AVD", "We have loaded ", avdList.avds.length, " advs");
        return avdList;
    }


    /**
     * Wraps the accumulated ads in a new list of this loader's type.
     */
    private AvdList getAvdList() {
        return new AvdList(type, avds.toArray(new Avd[avds.size()]));
    }

    /**
     * Appends the non-empty context and block url parts to the link, then turns the first '&' into
     * '?' if there is no query yet; for example "vast.xml" with "&a=12" and "&b=3" becomes
     * "vast.xml?a=12&b=3".
     */
    public static String prepareVastUrl(final String VASTURL, final String contextUrlModification, final String blockUrlModification) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(VASTURL);
        L.d("Url: ", VASTURL, " Context UrlMod: "
                , contextUrlModification, " BlockUrlMod: ", blockUrlModification);
        if (!TextUtils.isEmpty(contextUrlModification)) {
            urlBuilder.append(contextUrlModification);
        }
        if (!TextUtils.isEmpty(blockUrlModification)) {
            urlBuilder.append(blockUrlModification);
        }
        String url = urlBuilder.toString();
        if (!url.contains("?")) {
            url = url.replaceFirst("&", "?");
        }
        L.d(url);
        return url;
    }

    private static boolean isVastOrVastvi(final Avd avd) {
        return isVast(avd) || isVastVi(avd);
    }

    private static boolean isVast(final Avd avd) {
        return "vast".equalsIgnoreCase(avd.content_type);
    }

    private static boolean isVastVi(final Avd avd) {
        return "vast_vi".equalsIgnoreCase(avd.content_type);
    }

    /**
     * Returns a new array of the first n entries; n must not exceed the input length, and null
     * input gives null.
     */
    static Avd[] removeAllAfter(final int n, final Avd[] avds) {
        Avd[] removedAvds;
        if (avds == null) {
            removedAvds = null;
        } else {
            removedAvds = new Avd[n];
            for (int i = 0; i < n; i++) {
                removedAvds[i] = avds[i];
            }
        }
        return removedAvds;
    }

    /**
     * Trims from the end until the list holds beginIndex items; a list that is already shorter is
     * left as it is.
     */
    private static void removeAllAfter(int beginIndex, final List<?> list) {
        while (list.size() > beginIndex) {
            list.remove(list.size() - 1);
        }
    }

    /**
     * True when the vast has an extension URL whose isFinal is null, empty or "false"; a null vast
     * or a missing extension URL gives false.
     */
    private static boolean isNotFinalExtensionUrl(final Vast vast) {
        return vast != null
                && vast.extUrl != null
                && (TextUtils.isEmpty(vast.extUrl.isFinal) || vast.extUrl.isFinal.equals("false"));
    }

    /**
     * Walks the chain in order and applies each extension URL to the contexts; returns true and
     * trims the list when the chain is cut short, and false if it runs to the end.
     */
    private static boolean processVastChain(final List<Vast> vasts, final RpcContext context, final RpcContext allContext) {
        if (vasts == null || vasts.size() == 0) return false;
        int i = 0;
        Vast previous = null;
        for (Vast vast : vasts) {
            // An empty vast after one with a non-final extension URL ends the chain there, and
            // only the vasts before it are kept.
            if (previous != null && VastHelper.isEmpty(vast) && isNotFinalExtensionUrl(previous)) {
                removeAllAfter(i, vasts);
                return true;
            }
            if (vast != null) {
                if (vast.extUrl != null) {
                    processExtensionUrl(vast.extUrl, context, allContext);
                    // A final extension URL keeps this vast as the last one in the list.
                    if ("true".equals(vast.extUrl.isFinal)) {
                        removeAllAfter(i + 1, vasts);
                        return true;
                    }
                }
                previous = vast;
                i++;
            }
        }

        return false;
    }

    /**
     * Scope 0 targets the whole-context object, any other scope the block context; method 0
     * replaces urlPart, any other method appends, so "&a=1" plus "&b=2" becomes "&a=1&b=2".
     */
    private static void processExtensionUrl(final Vast.ExtensionUrl extUrl, final RpcContext context, final RpcContext allContext) {
        L.ee("Extension url. Url part: ", extUrl.urlPart, " Scope: ",
                extUrl.scope, " Method: ", extUrl.method);
        //scope 0 applies to the whole context, otherwise to the block context
        if (extUrl.scope == 0) {
            //method 0 replaces the url part, otherwise it is appended
            if (extUrl.method == 0) {
                allContext.urlPart = extUrl.urlPart;
            } else {
                allContext.urlPart += extUrl.urlPart;
            }
        } else {
            if (extUrl.method == 0) {
                context.urlPart = extUrl.urlPart;
            } else {
                context.urlPart += extUrl.urlPart;
            }
        }
    }

    /**
     * Runs prepareVastUrl on a fixed input and throws a RuntimeException if the output differs
     * from the expected string.
     */
    public static void test() {
        final String url = "vast.xml?cb=123";
        final String contextUrl = "&a=12";
        final String expectedResult = "vast.xml?a=12&cb=123";
        final String result = prepareVastUrl(url, contextUrl, null);
        if (!expectedResult.equals(result))
            throw new RuntimeException("Wrong method");
    }
}
