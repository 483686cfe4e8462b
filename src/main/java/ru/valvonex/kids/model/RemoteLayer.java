/*
 * Routes numbered model-layer messages from the Presenter to background work: handleMessage
 * switches on msg.what and posts a loader or sender runnable to one of five HandlerThread-backed
 * handlers (catalog, serial, profile, search, billing). init must run before any message arrives,
 * because the handlers stay null until then. Each handler runs its queue in order on its own
 * thread, so tasks on one handler never overlap, while different handlers work in parallel. The
 * single RemoteLayerStatus is exposed through getStatus and also handed to the report and login
 * tasks.
 */
package ru.valvonex.kids.model;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.Loginer;
import ru.valvonex.framework.model.VerimatrixRegistrator;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.LoginPasswordContainer;
import ru.valvonex.framework.utils.RemoteWorkStatus;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.runnables.LoaderAutocomplete;
import ru.valvonex.kids.model.runnables.LoaderCatalogueFactory;
import ru.valvonex.kids.model.runnables.LoaderCompilationInfo;
import ru.valvonex.kids.model.runnables.LoaderFavorites;
import ru.valvonex.kids.model.runnables.LoaderFavoritesSeasons;
import ru.valvonex.kids.model.runnables.LoaderFvodData;
import ru.valvonex.kids.model.runnables.LoaderSearchInfo;
import ru.valvonex.kids.model.runnables.LoaderSeasons;
import ru.valvonex.kids.model.runnables.LoaderSelection;
import ru.valvonex.kids.model.runnables.LoaderSyncFavorites;
import ru.valvonex.kids.model.runnables.MainCatalogInfoLoader;
import ru.valvonex.kids.model.runnables.SenderReport;
import ru.valvonex.kids.model.runnables.SenderToken;
import ru.valvonex.kids.utils.PartnerUtils;
import ru.valvonex.kids.view.widget.search.SearchInputWatcher;

@Presenter.ModelLayer(nameInt = 7)
public class RemoteLayer implements Presenter.ModelLayerInterface {
    /**
     * All five are assigned in init; work posted to the same handler runs one task at a time in
     * posting order.
     */
    private Handler handlerCatalog, handlerSerial, handlerProfile, handlerSearch, handlerBilling;

    @Override
    public boolean handleMessage(Message msg) {
        boolean res = true;
        // Puts the thread delivering the message at the main thread's priority, while the worker
        // threads created in init sit one step lower.
        Thread.currentThread().setPriority(Looper.getMainLooper().getThread().getPriority());
        // Only the first message to arrive triggers PartnerUtils.retrieveSubsite, on the calling
        // thread and before that message is dispatched.
        if(mPreload) {
            PartnerUtils.retrieveSubsite();
            mPreload = false;
        }
        // res starts true and only the default branch clears it, so any listed code, including
        // those whose helpers return nothing, counts as handled.
        switch (msg.what) {
            case 1005:
                res = getCatalogInfo(msg);
                break;
            case 1009:
                res = getSerialContent(msg);
                break;
            case 1007:
                res = getSelection(msg);
                break;
            case 1013:
                sendReport(msg);
                break;
            case 1017:
                autocomplete(msg);
                break;
            case 1018:
                sendSearchRequest(msg);
                break;
            case 1035:
                res = sendPushToken(msg);
                break;
            case 6208:
                login(msg);
                break;
            case 1003:
                res = getInfoMainCategoryScreen(msg);
                break;
            case 1028:
                getFavorites(msg);
                break;
            case 1036:
                handlerCatalog.post(new LoaderSyncFavorites());
                break;
            case 1011:
                res = getSeasonsContent(msg);
                break;
            case 1030:
                getFavoritesSeasons(msg);
                break;
            case 1100:
                // The same LoaderFvodData task runs on the billing thread for 1100 and on the
                // catalog thread for 1102.
                handlerBilling.post(new LoaderFvodData());
                break;
            case 1102:
                handlerCatalog.post(new LoaderFvodData());
                break;
            case 6201:
                handlerCatalog.post(new VerimatrixRegistrator());
                break;
            default:
                res = false;
                break;
        }
        return res;
    }

    private boolean mPreload = true;

    private final RemoteLayerStatus status = new RemoteLayerStatus();

    @Override
    public Object getStatus() {
        return status;
    }

    @Override
    public void init(Context context) {
        // Workers get one less than the main thread, but never below Thread.MIN_PRIORITY: a main
        // priority of 5 gives 4, while a main priority of 1 stays 1.
        int priority = Looper.getMainLooper().getThread().getPriority();
        if (priority - 1 >= Thread.MIN_PRIORITY)
            priority--;
        handlerCatalog = createAndStart("Catalog", priority);
        handlerSerial = createAndStart("Serial", priority);
        handlerProfile = createAndStart("Profile", priority);
        handlerSearch = createAndStart("Search", priority);
        handlerBilling = createAndStart("Billing", priority);
        status.init();
    }

    /**
     * HandlerThread.getLooper returns null for a thread that has not been started, so start must
     * come before the Handler is built.
     */
    private static Handler createAndStart(String name, int priority) {
        final HandlerThread handlerThread = new HandlerThread(name);
        handlerThread.setPriority(priority);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    /**
     * Fields are volatile because worker tasks write them while other threads read them through
     * getStatus.
     */
    public class RemoteLayerStatus extends RemoteWorkStatus {
        public volatile boolean isGettingVideoNew = false;
        public volatile boolean isGettingVideoPopular = false;
        public volatile int sendingReport = 0;
        public volatile boolean isCretingChat = false;
        public volatile boolean deletingDiscussion = false;
        public volatile int sendingComment = 0;

        /**
         * Clears the new/popular flags, the report counter, the chat flag and the inherited
         * isLogining flag; init calls it once after the handlers exist.
         */
        public void init() {
            isGettingVideoNew = false;
            isGettingVideoPopular = false;
            sendingReport = 0;
            isLogining = false;
            isCretingChat = false;
        }
    }

    private boolean getInfoMainCategoryScreen(Message msg) {
        // A null obj is ignored and no task is posted, yet the message still counts as handled.
        final MainCatalogInfoListener.MainCatalogInfo mainCatalogInfo = (MainCatalogInfoListener.MainCatalogInfo) msg.obj;
        if (mainCatalogInfo != null)
            handlerCatalog.post(new MainCatalogInfoLoader(mainCatalogInfo));
        return true;
    }

    private boolean getCatalogInfo(Message msg) {
        // obj must not be null here, since getCurrentCatalogInfo is called on it; arg1 carries the
        // page number.
        final MainCatalogInfoListener.MainCatalogInfo mainCatalogInfo = (MainCatalogInfoListener.MainCatalogInfo) msg.obj;
        final int page = msg.arg1;
        L.d("Catalogue: getCatalogInfo page:", Integer.valueOf(page), ", CatalogInfo:", mainCatalogInfo.getCurrentCatalogInfo());
        handlerCatalog.post(LoaderCatalogueFactory.getLoader(mainCatalogInfo.getCurrentCatalogInfo(), page));
        // Posted to the same catalog handler right after the loader, so the view message 1006 is
        // sent only once that loader's run has returned.
        handlerCatalog.post(new Runnable() {
            @Override
            public void run() {
                Presenter.getInst().sendViewMessage(1006, mainCatalogInfo);
            }
        });
        return true;
    }

    private boolean getSelection(Message msg) {
        // obj must be an Integer holding the id; a null would throw while unboxing.
        final int videoId = (Integer) msg.obj;
        handlerCatalog.post(new LoaderSelection(videoId));
        return true;
    }

    private boolean getSerialContent(Message msg) {
        final int serialId = (Integer) msg.obj;
        handlerSerial.post(new LoaderCompilationInfo(serialId));
        return true;
    }

    private boolean getSeasonsContent(Message msg) {
        // Seasons work shares the serial thread with compilation loading, so the two kinds of
        // request never run at the same time.
        final SeasonsInfo seasonsInfo = (SeasonsInfo) msg.obj;
        handlerSerial.post(new LoaderSeasons(seasonsInfo));
        return true;
    }

    private void sendReport(Message msg) {
        final Report report = (Report) msg.obj;
        // The report task gets the shared status object.
        handlerProfile.post(new SenderReport(report, status));
    }

    private void login(Message msg) {
        final LoginPasswordContainer loginItems = (LoginPasswordContainer) msg.obj;
        // The login task gets the shared status, whose isLogining flag init clears, together with
        // the Database singleton.
        handlerProfile.post(new Loginer(loginItems, status, Database.getInstance()));
    }

    private void autocomplete(Message msg) {
        final SearchInputWatcher watcher = (SearchInputWatcher) msg.obj;
        // The text comes from the message's Bundle under the key "text"; Bundle.getString gives
        // null if that key is absent.
        final String value =  msg.getData().getString("text");
        handlerSearch.post(new LoaderAutocomplete(watcher, value));
    }

    private void sendSearchRequest(Message msg) {
        final SearchInfo searchInfo = (SearchInfo) msg.obj;
        // arg1 is the results page, passed unchanged to the search loader on the search thread.
        final int page = msg.arg1;
        handlerSearch.post(new LoaderSearchInfo(searchInfo, page));
    }

    private void getFavorites(Message msg) {
        final FavoritesInfo favoritesInfo = (FavoritesInfo) msg.obj;
        // Favorites loading shares the catalog thread, so it waits behind any catalog loaders
        // already queued.
        handlerCatalog.post(new LoaderFavorites(favoritesInfo));
    }

    private void getFavoritesSeasons(Message msg) {
        final ShortContentInfo serialInfo = (ShortContentInfo) msg.obj;
        handlerCatalog.post(new LoaderFavoritesSeasons(serialInfo));
    }

    private boolean sendPushToken(Message msg) {
        L.dTag("Auth","Remote layer: set user info");
        // obj must be a String token; it is sent by a task on the profile thread, queued behind
        // any login or report work there.
        final String token = (String) msg.obj;
        handlerProfile.post(new SenderToken(token));
        return true;
    }

}
