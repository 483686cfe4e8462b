/*
 * Coordinates offline video downloads: a single shared helper takes a request for a movie or a
 * series and first runs an IP validation step. It then records content and per-video rows through
 * DownloadsInfoProvider in a PreparingTask. The new rows go to a DownloaderTask, which picks a
 * file by quality, checks free space and hands each file to the system DownloadManager. Both task
 * kinds register in synchronized pending lists while they run, so removal calls can find and
 * cancel them. Removal work runs on plain threads that mark rows with status 6 and start
 * DownloadStatusService. Failures reach the view layer as message 1032, carrying one of the ERROR_
 * codes as its first argument.
 */
package ru.valvonex.kids.model.downloads;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.PreferencesManager;
import com.hippoapp.asyncmvp.core.Presenter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

import ru.valvonex.child.R;
import ru.valvonex.client.media.base.QualityCenter;
import ru.valvonex.client.view.widget.images.loader.AsyncTask;
import ru.valvonex.client.view.widget.images.loader.ImageFetcher;
import ru.valvonex.framework.model.BaseRpcContextCreator;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.ProgressDialog;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.Requester;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.runnables.AbstractEpisodesLoader;
import ru.valvonex.kids.model.runnables.EpisodesFullLoaderTask;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.DialogDownload;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.widget.settings.Quality;
import ru.valvonex.kids.view.widget.settings.QualityManager;

/**
 * Lazily created singleton that holds only the application context, so no Activity passed to its
 * methods outlives the call that uses it.
 */
public class DownloadHelper
{

    /**
     * These codes travel as the first argument of view message 1032; ERROR_UNKNOWN is never sent
     * by this class.
     */
    public static final int ERROR_UNKNOWN = 0;

    // occurs when an internal error occurs
    public static final int ERROR_INTERNAL = 1;

    // occurs when not enough space in storage
    public static final int ERROR_INSUFFICIENT_SPACE = 2;

    //GEO
    public static final int ERROR_GEO = 3;

    private static final String TAG = DownloadHelper.class.getName();

    /**
     * Guarded by the synchronized getInstance, which is the only writer.
     */
    private static DownloadHelper sInstance;

    /**
     * The user's Quality setting picks an index into these arrays: LOW takes index 0, MID takes
     * index 1, and any other value takes index 2. For example, MID on Wi-Fi gives 3.
     */
    private static final int[] MOBILE_QUALITIES = new int[]{6, 5, 3};
    private static final int[] WIFI_QUALITIES = new int[]{4, 3, 1};

    private Context mContext;
    private String mEpisodeThumbSuffix;
    private Intent mUpdateServiceIntent;

    /**
     * Tasks add themselves in onPreExecute and remove themselves in onPostExecute or onCancelled;
     * the lookup helpers search these lists from the removal methods, so both lists are wrapped as
     * synchronized.
     */
    private List<DownloaderTask> mPendingDownloaderTasks;
    private List<PreparingTask> mPendingPreparingTasks;

    /**
     * Held by the removal methods while they cancel tasks, and by DownloaderTask.download around
     * its cancel check and DownloadManager enqueue, so a cancellation and an enqueue of the same
     * task never interleave.
     */
    private final Object sync = new Object();

    private DownloadHelper()
    {
        mPendingDownloaderTasks = Collections.synchronizedList(new ArrayList<DownloaderTask>());
        mPendingPreparingTasks = Collections.synchronizedList(new ArrayList<PreparingTask>());

        // The application context is used so the helper stays valid across Activity restarts.
        mContext = Presenter.getInst().getApplicationContext();

        // Passed to Video.getThumb when a thumbnail is cached after a download is queued.
        mEpisodeThumbSuffix = mContext.getString(R.string.episodes_suffix);

        // Built once and reused by every startUpdateService call.
        mUpdateServiceIntent = new Intent(mContext, DownloadStatusService.class);
    }

    /**
     * Synchronized so two threads calling at once still get the same instance.
     */
    public synchronized static DownloadHelper getInstance()
    {
        if (sInstance == null)
            sInstance = new DownloadHelper();
        return sInstance;
    }

    /**
     * A movie goes straight to the queue. A series first loads its full episode list behind a
     * progress dialog, then asks the user to download all episodes or open the series screen to
     * pick some.
     */
    public void download(final Activity activity, final ShortContentInfo info)
    {
        // Created outside the listener so the callback can count the episodes already stored for
        // this content.
        final DownloadsInfoProvider provider = new DownloadsInfoProvider();

        if (info.isVideo)
        {
            downloadContentInfo(activity, info);
        } else
        {
            final Context context = activity;
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.loading));

            EpisodesFullLoaderTask episodesLoaderTask = new EpisodesFullLoaderTask(info);

            episodesLoaderTask.setOnEpisodesLoadListener(new AbstractEpisodesLoader.OnEpisodesLoadListener()
            {
                @Override
                public void onEpisodesLoaded(final Video[] episodes)
                {
                    progressDialog.dismiss();
                    if (!ArrayUtils.isEmpty(episodes))
                    {
                        List<DownloadVideoInfo> existEpisodes = provider.getEpisodes(info.id);

                        int existCount = 0;
                        if (existEpisodes != null)
                        {
                            existCount = existEpisodes.size();
                        }

                        // Loaded count minus stored rows for this content; e.g. 12 loaded episodes
                        // with 4 stored rows shows 8 in the dialog message.
                        int toDownload = episodes.length - existCount;

                        DialogDownload dialog = new DialogDownload(context);
                        dialog.setTitle(R.string.dialog_download);
                        dialog.setMessage(context.getString(R.string.dialog_temp_message_download, toDownload, info.title));
                        dialog.setButtonOkText(R.string.dialog_button_download_all);
                        dialog.setButtonSelectText(R.string.dialog_button_download_select);
                        dialog.setOnButtonOkClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Every loaded episode is passed on; PreparingTask skips those
                                // that already have a stored row.
                                downloadEpisodes(activity, info, episodes);
                            }
                        });
                        dialog.setOnButtonSelectClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The series content info is handed to the series fragment under
                                // this key so the user can choose episodes there.
                                Bundle args = new Bundle();
                                args.putParcelable("key_serial_content_info", info);
                                MainActivity.showFragment(activity, MainActivity.FRAGMENT_SERIAL, args);
                            }
                        });
                        dialog.show();
                    } else
                    {
                        // A null or empty episode list is reported to the view as an internal
                        // error.
                        L.ee("Download error");
                        Presenter.getInst().sendViewMessage(1032, ERROR_INTERNAL, 0, null);
                    }
                }
            });

            episodesLoaderTask.execute();

            // Shown after the loader starts and dismissed at the top of the listener; it is not
            // cancelable, so the user waits for the load result.
            progressDialog.show();
        }
    }

    /**
     * For a movie, the video argument is ignored and the whole content is queued as one video.
     */
    public void downloadVideo(Activity activity, ShortContentInfo contentInfo, Video video)
    {
        if (contentInfo.isVideo)
        {
            downloadContentInfo(activity, contentInfo);
        }else
        {
            downloadEpisodes(activity, contentInfo, video);
        }
    }

    /**
     * Builds a stand-alone Video whose id equals the content id, with compilation set to -1, so a
     * movie flows through the same per-video path as an episode.
     */
    public void downloadContentInfo(Activity activity, ShortContentInfo contentInfo)
    {
        Video video = new Video();
        video.id = contentInfo.id;
        video.compilation = -1;
        video.title = contentInfo.title;

        enqueue(activity, contentInfo, video);
    }

    public void downloadEpisodes(Activity activity, ShortContentInfo contentInfo, Video... videos)
    {
        enqueue(activity, contentInfo, videos);
    }

    /**
     * Only marks the stored row; unlike removeDownloads it does not look for or cancel a running
     * task.
     */
    public void cancelDownloadVideo(int videoId)
    {
        RemoveVideoThread removeThread = new RemoveVideoThread(videoId);
        removeThread.start();
    }

    /**
     * For a series, only episodes that are not yet downloaded are marked; a movie's own id is
     * marked whatever the mode.
     */
    public void cancelDownload(ShortContentInfo contentInfo)
    {
        removeDownloads(RemoveContentInfoThread.REMOVE_MODE_NON_DOWNLOADED, contentInfo);
    }

    public void removeDownloads(ShortContentInfo... contentInfos)
    {
        removeDownloads(RemoveContentInfoThread.REMOVE_MODE_ALL, contentInfos);
    }

    /**
     * Cancels the first preparing and downloader task that hold each video, then marks the stored
     * rows on a background thread. cancel(false) does not interrupt; tasks stop at their next
     * isCancelled check.
     */
    public void removeDownloads(Video... videos){
        synchronized (sync)
        {
            for (Video video : videos)
            {
                DownloaderTask downloaderTask = getDownloaderTaskByVideoId(video.id);
                if (downloaderTask != null)
                {
                    downloaderTask.cancel(false);
                }

                PreparingTask preparingTask = getPreparingTaskByVideoId(video.id);
                if (preparingTask != null)
                {
                    preparingTask.cancel(false);
                }
            }

            RemoveVideosThread removeThread = new RemoveVideosThread(videos);
            removeThread.start();
        }
    }

    /**
     * Same flow as the Video overload, but tasks are matched by content id and the removal thread
     * chooses rows by removeMode.
     */
    private void removeDownloads(int removeMode, ShortContentInfo... contentInfos)
    {
        synchronized (sync)
        {
            for (ShortContentInfo contentInfo : contentInfos)
            {
                DownloaderTask downloaderTask = getDownloaderTaskByContentId(contentInfo.id);
                if (downloaderTask != null)
                {
                    downloaderTask.cancel(false);
                }

                PreparingTask preparingTask = getPreparingTaskByContentId(contentInfo.id);
                if (preparingTask != null)
                {
                    preparingTask.cancel(false);
                }
            }

            // Started while still holding the lock, so the thread begins only after all matching
            // tasks are flagged as cancelled.
            RemoveContentInfoThread removeThread = new RemoveContentInfoThread(removeMode, contentInfos);
            removeThread.start();
        }
    }

    /**
     * Marks finished downloads only; running tasks are left alone.
     */
    public void removeAllDownloaded()
    {
        new RemoveAllDownloadedThread().start();
    }

    private void showError(String msg)
    {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Downloads begin only after IP validation succeeds. If the Wi-Fi-only preference is on
     * (default true) and there is no Wi-Fi connection, the preparing task starts only from the
     * mobile-data dialog's listener.
     */
    private void enqueue(final Activity activity, final ShortContentInfo contentInfo, final Video... videos)
    {
        new IpValidationAsync(new IpValidationAsync.IpValidationListener()
        {

            @Override
            public void onValidId()
            {
                boolean isDownloadWifi = PreferencesManager.getInst().get("pref_load_when_wifi_enable", true);

                if (isDownloadWifi && !BaseUtils.isConnectedWifi(mContext))
                {
                    ViewUtils.showDownloadVia3g(activity, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                            GAHelperKids.trackDownloadsEvent(GAHelperKids.Event.downlaod);

                            PreparingTask task = new PreparingTask(contentInfo, videos);
                            // The thread pool executor lets several preparing tasks run in
                            // parallel instead of waiting in a serial queue.
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    });
                } else
                {

                    GAHelperKids.trackDownloadsEvent(GAHelperKids.Event.downlaod);

                    PreparingTask task = new PreparingTask(contentInfo, videos);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onInvalidIp()
            {
                // Validation reported an address that is not allowed, so the view gets the geo
                // error code and nothing is queued.
                Presenter.getInst().sendViewMessage(1032, ERROR_GEO, 0, null);
            }

            @Override
            public void onError()
            {
                Presenter.getInst().sendViewMessage(1032, ERROR_INTERNAL, 0, null);
            }
        }).execute();
    }

    /**
     * Called after each change to stored rows so the status service picks up the new state.
     */
    public void startUpdateService()
    {
        mContext.startService(mUpdateServiceIntent);
    }

    private DownloadManager getDownloadManager()
    {
        return (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Each lookup returns the first matching task in list order, or null when none matches.
     */
    private DownloaderTask getDownloaderTaskByContentId(int contentId)
    {
        Iterator<DownloaderTask> iterator = mPendingDownloaderTasks.iterator();
        while (iterator.hasNext())
        {
            DownloaderTask task = iterator.next();
            if (task.getContentId() == contentId)
                return task;
        }
        return null;
    }

    private DownloaderTask getDownloaderTaskByVideoId(int videoId)
    {
        Iterator<DownloaderTask> iterator = mPendingDownloaderTasks.iterator();
        while (iterator.hasNext())
        {
            DownloaderTask task = iterator.next();
            // A downloader task matches if any of its rows has the video id.
            for (DownloadVideoInfo info : task.mDownloadInfos)
            {
                if (info.video_id == videoId)
                    return task;
            }
        }
        return null;
    }

    private PreparingTask getPreparingTaskByVideoId(int videoId)
    {
        Iterator<PreparingTask> iterator = mPendingPreparingTasks.iterator();
        while (iterator.hasNext())
        {
            PreparingTask task = iterator.next();
            for (Video video : task.mVideos)
            {
                if (video.id == videoId)
                    return task;
            }
        }
        return null;
    }

    private PreparingTask getPreparingTaskByContentId(int contentId)
    {
        Iterator<PreparingTask> iterator = mPendingPreparingTasks.iterator();
        while (iterator.hasNext())
        {
            PreparingTask task = iterator.next();
            if (task.getContentId() == contentId)
                return task;
        }
        return null;
    }

    /**
     * Falls back to an empty User so reading its id for a new row does not fail when nobody is
     * signed in.
     */
    private User getUser()
    {
        User user = UserController.getInstance().getCurrentUser();
        if (user == null)
        {
            user = new User();
        }
        return user;
    }

    /**
     * Background step that writes the content row and one PENDING row per new video. Its result
     * list becomes the input of a DownloaderTask.
     */
    private class PreparingTask extends AsyncTask<Void, Void, List<DownloadVideoInfo>>
    {
        private DownloadsInfoProvider mProvider;
        private Video[] mVideos;
        private ShortContentInfo mInfo;

        public PreparingTask(ShortContentInfo info, Video... videos)
        {
            mVideos = videos;
            mInfo = info;
            mProvider = new DownloadsInfoProvider();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mPendingPreparingTasks.add(this);
        }

        public int getContentId()
        {
            return mInfo.id;
        }

        @Override
        protected List<DownloadVideoInfo> doInBackground(Void... params)
        {
            try
            {
                // For a movie that is already stored there is nothing to add, so the task ends
                // with a null result; a stored series continues so new episodes can still be
                // added.
                boolean exists = addContentIfNotExists(mInfo);

                if (exists && mInfo.isVideo)
                {
                    L.dTag(TAG, "Content " + mInfo.id + "already exists");
                    return null;
                }

            } catch (Exception e)
            {
                L.e(e);
                mProvider.removeContentInfo(mInfo);
                Presenter.getInst().sendViewMessage(1032, ERROR_INTERNAL, 0, null);
                return null;
            }

            List<DownloadVideoInfo> downloadInfos = new ArrayList<>();

            for (Video video : mVideos)
            {
                // Checked before each video; a null result tells onPostExecute to start nothing.
                if (isCancelled())
                {
                    downloadInfos = null;
                    break;
                }

                DownloadVideoInfo downloadVideo = mProvider.getVideo(video.id);
                // A video that already has a row is skipped, so asking again for a whole series
                // only adds the missing episodes.
                if (downloadVideo != null || isCancelled())
                {
                    L.dTag(TAG, "Video" + video.id + "already exists");
                } else
                {
                    DownloadVideoInfo downloadInfo = new DownloadVideoInfo();
                    downloadInfo.video_id = video.id;
                    downloadInfo.content_id = mInfo.id;
                    downloadInfo.user_id = getUser().id;
                    downloadInfo.status = DownloadVideoStatus.STATUS_PENDING;
                    downloadInfo.video = video;

                    mProvider.addVideo(downloadInfo);
                    downloadInfos.add(downloadInfo);

                    // Started once per added row so the status view updates while preparation is
                    // still running.
                    startUpdateService();
                }
            }
            return downloadInfos;
        }

        @Override
        protected void onPostExecute(List<DownloadVideoInfo> downloadVideoInfos)
        {
            super.onPostExecute(downloadVideoInfos);

            // A DownloaderTask starts only when at least one new row was added; with none, this
            // task just unregisters.
            if (downloadVideoInfos != null && downloadVideoInfos.size() > 0)
            {
                DownloadVideoInfo[] array = new DownloadVideoInfo[downloadVideoInfos.size()];
                downloadVideoInfos.toArray(array);

                new DownloaderTask(array).execute();
            }

            mPendingPreparingTasks.remove(this);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();

            // Only the content row is removed here; video rows written before the cancel are left
            // to the removal threads.
            mProvider.removeContentInfo(mInfo);
            mPendingPreparingTasks.remove(this);
        }

        /**
         * Adds the content info if it is not stored yet; returns whether it already existed
         */
        private boolean addContentIfNotExists(ShortContentInfo contentInfo) throws IOException, JSONException
        {
            DownloadContentInfo downloadContentInfo = mProvider.getContentInfo(contentInfo.id);

            if (downloadContentInfo == null)
            {
                DownloadContentInfo addedContentInfo = mProvider.addContentInfo(contentInfo);

                if (!contentInfo.isVideo)
                {
                    startUpdateService();
                    // For a series, compilation info is fetched through Requester and saved on the
                    // new row; a network or parse failure throws into doInBackground's catch.
                    addedContentInfo.contentInfo = Requester.getCompilationInfo(contentInfo.id);
                    mProvider.updateContentInfo(addedContentInfo);
                }
            }

            // Reports the state from before this call, so a content row created here counts as not
            // existing.
            return downloadContentInfo != null;
        }
    }

    /**
     * Measures the needed space, then hands each row's file to DownloadManager; a false result
     * marks all of its rows with status 6 in onPostExecute.
     */
    private class DownloaderTask extends AsyncTask<Void, Void, Boolean>
    {

        private DownloadsInfoProvider mProvider;
        private DownloadVideoInfo[] mDownloadInfos;

        public DownloaderTask(DownloadVideoInfo... downloadInfos)
        {
            mDownloadInfos = downloadInfos;
            mProvider = new DownloadsInfoProvider();
        }

        public int getContentId()
        {
            // Uses the first row, since every row of one task comes from the same PreparingTask
            // and shares its content id.
            return mDownloadInfos[0].content_id;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mPendingDownloaderTasks.add(this);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            final int downloadVideoCount = mDownloadInfos.length;

            long contentLength;
            long availableSpace;
            try
            {
                // Only the first video's file is measured; its size stands in for every video of
                // this task.
                IviFile iviFile = requestIviFile(mDownloadInfos[0].video);
                contentLength = getContentSize(iviFile);
                availableSpace = getAvailableSpace();
            } catch (Exception e)
            {
                L.dTag(TAG, "Error downloading:" + e);
                Presenter.getInst().sendViewMessage(1032, ERROR_INTERNAL, 0, null);

                return false;
            }

            // E.g. 3 episodes with a first file of 200 MB need 600 MB; the check below passes only
            // if strictly less than the adjusted free space.
            long requiredSpace = contentLength * downloadVideoCount;

            if (requiredSpace < availableSpace)
            {
                for (DownloadVideoInfo downloadVideo : mDownloadInfos)
                {
                    // The estimate is stored on every row before downloading starts; download()
                    // later overwrites it with each video's own size.
                    downloadVideo.contentSize = contentLength;
                    mProvider.updateVideo(downloadVideo);
                }

                for (DownloadVideoInfo downloadInfo : mDownloadInfos)
                {
                    boolean result = download(downloadInfo);

                    // Checked after each file is queued; once cancelled, the remaining rows are
                    // left unqueued.
                    if(isCancelled())
                        return false;

                    if (!result)
                    {
                        downloadInfo.status = DownloadVideoStatus.STATUS_FAILED;
                        mProvider.updateVideo(downloadInfo);
                    }
                }
                return true;
            } else
            {
                // The shortfall goes to the view as the message object; e.g. 600 MB needed with
                // 450 MB free sends 150 MB in bytes.
                long spaceToFree = requiredSpace - availableSpace;
                Presenter.getInst().sendViewMessage(1032, ERROR_INSUFFICIENT_SPACE, 0, spaceToFree);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);

            mPendingDownloaderTasks.remove(this);

            // Any false result, whether from a request failure, lack of space or a cancel inside
            // the loop, marks every row of this task with status 6.
            if (aBoolean != null && !aBoolean)
            {
                int size = mDownloadInfos.length;
                int[] videoIds = new int[size];

                for (int i = 0; i < size; i++)
                {
                    videoIds[i] = mDownloadInfos[i].video_id;
                }

                mProvider.updateVideosStatus(6, videoIds);
            }

        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            mPendingDownloaderTasks.remove(this);
        }

        /**
         * Requests the file again for this specific video and fills in the row's file, size,
         * connection type, time, path and DownloadManager id. Any exception is logged and counts
         * as failure.
         */
        private boolean download(DownloadVideoInfo downloadInfo)
        {
            try
            {
                Video video = downloadInfo.video;
                IviFile iviFile = requestIviFile(video);

                if (iviFile == null)
                {
                    L.dTag(TAG, "Video" + video.id + "ivi file is null");
                    return false;
                } else
                {
                    long contentSize = getContentSize(iviFile);

                    downloadInfo.iviFile = iviFile;
                    downloadInfo.contentSize = contentSize;
                    // Records whether the download was queued over Wi-Fi or mobile data at this
                    // moment.
                    downloadInfo.connectionType = BaseUtils.isConnectedWifi(mContext)? DownloadVideoInfo.CONNECTION_WIFI : DownloadVideoInfo.CONNECTION_MOBILE;

                    long timeInMillis = System.currentTimeMillis();
                    downloadInfo.date = timeInMillis;

                    String destination = generateLocalFilePath(iviFile);

                    synchronized (sync)
                    {
                        // A removal that flagged this task before the lock was taken stops the
                        // enqueue here, so no file is queued for a removed row.
                        if (isCancelled())
                            return false;

                        long downloadId = enqueueToDownloadManager(iviFile.url, destination);

                        // A negative id is treated as a failed enqueue and the row keeps its
                        // PENDING status until the caller marks it failed.
                        if (downloadId >= 0)
                        {
                            L.dTag(TAG, "start downloading " + iviFile.url);
                            downloadInfo.localPath = destination;
                            downloadInfo.downloadId = downloadId;
                            downloadInfo.status = DownloadVideoStatus.STATUS_DOWNLOADING;

                            mProvider.updateVideo(downloadInfo);
                            L.dTag(TAG, "Video" + video.id + " queued for download");

                            // The thumbnail is cached only after the file is queued, so it is
                            // available offline with the video.
                            downloadThumb(video);

                            return true;

                        } else
                        {
                            L.dTag(TAG, "Video" + video.id + " error when adding to download queue");
                            return false;
                        }
                    }

                }

            } catch (Exception e)
            {
                L.dTag(TAG, "Error downloading:" + e);
                return false;
            }
        }


        private void downloadThumb(Video video)
        {
            String thumbUrl = video.getThumb(mEpisodeThumbSuffix);
            if (thumbUrl != null)
            {
                ImageFetcher.getInstance().loadToCacheIfNotExist(thumbUrl);
            }
        }

        /**
         * The file name comes from the URL with its extension removed; e.g. a URL ending in
         * movie.mp4 gives extension mp4 and name movie.mp4, which becomes movie. If
         * getExternalFilesDir returns null, the File is built from the name alone.
         */
        private String generateLocalFilePath(IviFile iviFile)
        {
            String playUrl = iviFile.url;

            File directory = getDownloadDirectory();

            String extension = MimeTypeMap.getFileExtensionFromUrl(playUrl);
            String fileName = URLUtil.guessFileName(playUrl, null, null);

            if (!TextUtils.isEmpty(extension))
            {
                fileName = fileName.substring(0, fileName.length() - (extension.length() + 1));
            }

            File filePath = new File(directory, fileName);
            return filePath.getPath();
        }

        /**
         * The request allows mobile and Wi-Fi but not roaming, and it is hidden from the Downloads
         * UI and shows no running notification. Its return value is the DownloadManager id stored
         * on the row.
         */
        private long enqueueToDownloadManager(String playUrl,  String destination)
        {
            Uri uri = Uri.parse(playUrl);
            DownloadManager downloadManager = getDownloadManager();

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(false);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            request.setShowRunningNotification(false);
            request.setDestinationUri(Uri.fromFile(new File(destination)));

            return downloadManager.enqueue(request);
        }

        /**
         * Fetches the full video record over JSON-RPC and picks the file that matches the current
         * quality choice; null when no file fits.
         */
        private IviFile requestIviFile(Video video) throws Exception
        {
            RpcContext context = BaseRpcContextCreator.create(video.id);
            VideoFull videoFull = IviJsonRpc.getDownloadContent(video.id,  context, Database.getInstance());

            int quality = getQuality();

            IviFile iviFile = getFileOfQuaity(videoFull.files, quality);

            return iviFile;
        }

        private int getQuality()
        {
            int[] qualities;
            boolean isConnectedWifi = BaseUtils.isConnectedWifi(mContext);

            if (isConnectedWifi)
            {
                qualities = WIFI_QUALITIES;
            } else
            {
                qualities = MOBILE_QUALITIES;
            }

            Quality quality = QualityManager.getQuality();

            // E.g. a LOW setting on mobile data gives MOBILE_QUALITIES[0], which is 6.
            return quality.equals(Quality.LOW) ? qualities[0] : quality.equals(Quality.MID) ? qualities[1] : qualities[2];
        }

        /**
         * When no file has the requested quality, tries the next higher value and stops once the
         * value reaches 5; e.g. a start of 3 tries 3, 4 and 5, while a start of 6 tries only 6.
         */
        private IviFile getFileOfQuaity(IviFile[] iviFiles, int quality)
        {
            IviFile iviFile = QualityCenter.getFileOfQuality(iviFiles, quality);
            if (iviFile == null)
            {
                if (quality < 5)
                {
                    iviFile = getFileOfQuaity(iviFiles, quality + 1);
                } else
                {
                    iviFile = null;
                }
            }
            return iviFile;
        }

        /**
         * Opens a connection only to read the Content-Length header; the int from getContentLength
         * is widened to long.
         */
        private long getContentSize(IviFile file) throws IOException
        {
            final URL url = new URL(file.url);
            final URLConnection conn = url.openConnection();
            conn.connect();
            return conn.getContentLength();
        }

        /**
         * App-specific external storage; mkdirs makes sure the folder exists before StatFs or
         * DownloadManager uses it.
         */
        private File getDownloadDirectory()
        {
            File directory = mContext.getExternalFilesDir(null);
            if (directory != null)
                directory.mkdirs();

            return directory;
        }

        /**
         * Free bytes on the download volume minus the bytes still to come for unfinished
         * downloads. E.g. 2 GB free with one download of 500 MB total and 100 MB done leaves 2 GB
         * minus 400 MB.
         */
        private long getAvailableSpace()
        {
            StatFs stats = new StatFs(getDownloadDirectory().getPath());
            long availableSpace;

            // getAvailableBytes exists from API 18; older versions multiply blocks by block size,
            // with the long cast keeping the product from overflowing int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                availableSpace = stats.getAvailableBytes();
            } else
            {
                availableSpace = (long) stats.getAvailableBlocks() * stats.getBlockSize();
            }

            List<DownloadVideoInfo> nonDownloadedVideos = mProvider.getNonDownloadedVideos();

            if (nonDownloadedVideos != null && nonDownloadedVideos.size() > 0)
            {
                for (DownloadVideoInfo videoInfo : nonDownloadedVideos)
                {
                    DownloadVideoStatus downloadStatus = DownloadStatusesUtils.getDownloadStatusByVideoId(videoInfo.video_id);

                    // Rows with no DownloadManager status found add nothing to the reserved space.
                    if (downloadStatus != null)
                    {
                        long need_to_load = downloadStatus.bytesTotal - downloadStatus.bytesDownloaded;
                        availableSpace -= need_to_load;
                    }
                }
            }

            return availableSpace;
        }

    }

    /**
     * Collects video ids for each content and marks them all with status 6 in one provider call,
     * then refreshes the status service.
     */
    private class RemoveContentInfoThread extends Thread
    {
        public static final int REMOVE_MODE_ALL = 0;
        public static final int REMOVE_MODE_NON_DOWNLOADED = 1;


        private ShortContentInfo[] mInfos;
        private int mRemoveMode;

        public RemoveContentInfoThread( int removeMode, ShortContentInfo... infos)
        {
            mInfos = infos;
            mRemoveMode = removeMode;
        }

        @Override
        public void run()
        {
            DownloadsInfoProvider provider = new DownloadsInfoProvider();
            List<Integer> videoIdsToDelete = new ArrayList<>();

            for (ShortContentInfo info : mInfos)
            {
                // One tracking event is sent per content item, not per video.
                GAHelperKids.trackDownloadsEvent(GAHelperKids.Event.deletevideo);

                if (info.isVideo)
                {
                    // A movie's content id is its video id, matching the Video built in
                    // downloadContentInfo.
                    videoIdsToDelete.add(info.id);
                } else
                {
                    List<DownloadVideoInfo> downloadInfos = null;

                    if (mRemoveMode == REMOVE_MODE_ALL)
                    {
                        // REMOVE_MODE_ALL takes every stored episode, and
                        // REMOVE_MODE_NON_DOWNLOADED only those not finished; any other mode adds
                        // no episode ids.
                        downloadInfos = provider.getEpisodes(info.id);
                    } else if( mRemoveMode == REMOVE_MODE_NON_DOWNLOADED )
                    {
                        downloadInfos = provider.getNonDownloadedEpisodes(info.id);
                    }

                    if (downloadInfos != null)
                    {
                        for (DownloadVideoInfo videoInfo : downloadInfos)
                        {
                            videoIdsToDelete.add(videoInfo.video_id);
                        }
                    }
                }
            }

            int[] videoIds = new int[videoIdsToDelete.size()];
            for (int i = 0; i < videoIdsToDelete.size(); i++)
            {
                videoIds[i] = videoIdsToDelete.get(i);
            }
            // Called even when no ids were collected, in which case an empty array is passed.
            provider.updateVideosStatus(6, videoIds);

            startUpdateService();
        }
    }

    /**
     * Marks only videos that have stored rows, matched through the provider by the given Video
     * objects.
     */
    private class RemoveVideosThread extends Thread
    {

        private Video[] videos;

        public RemoveVideosThread(Video... videos)
        {
            this.videos = videos;
        }

        @Override
        public void run()
        {
            DownloadsInfoProvider provider = new DownloadsInfoProvider();
            List<DownloadVideoInfo> infos = provider.getVideos(videos);

            if (infos != null)
            {
                int[] videoIds = new int[infos.size()];

                for (int i = 0; i < infos.size(); i++)
                {
                    videoIds[i] = infos.get(i).video_id;
                }

                provider.updateVideosStatus(6, videoIds);
                startUpdateService();
            }
        }
    }

    /**
     * Does nothing when the video has no stored row, so the status service is not started
     * needlessly.
     */
    private class RemoveVideoThread extends Thread
    {
        private int mVideoId;

        public RemoveVideoThread(int videoId)
        {
            mVideoId = videoId;
        }

        @Override
        public void run()
        {
            DownloadsInfoProvider provider = new DownloadsInfoProvider();
            DownloadVideoInfo info = provider.getVideo(mVideoId);

            if (info != null)
            {
                provider.updateVideosStatus(6, mVideoId);
                startUpdateService();
            }
        }
    }

    /**
     * Gathers the ids of all finished downloads and marks them with status 6 in one call; a null
     * list skips both the update and the service start.
     */
    private class RemoveAllDownloadedThread extends Thread
    {
        @Override
        public void run()
        {
            DownloadsInfoProvider provider = new DownloadsInfoProvider();
            List<DownloadVideoInfo> downloadInfos = provider.getDownloadedVideos();

            if (downloadInfos != null)
            {
                int[] videoIds = new int[downloadInfos.size()];

                for (int i = 0; i < downloadInfos.size(); i++)
                {
                    videoIds[i] = downloadInfos.get(i).video_id;
                }

                provider.updateVideosStatus(6, videoIds);
                startUpdateService();
            }
        }
    }
}
