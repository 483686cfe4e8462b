/*
 * Runs one block of ads of a single type on a shared player. start() makes this object the
 * player's completion, error and buffering listener, then either loads the ad list on a background
 * task and plays it when loading ends, or plays at once if the list is already present. Each
 * completion or user close moves currentAvd to the next ad, and finish() is called when none
 * remain, when the start offset does not fit the current ad, or when the player reports an error.
 * Most state changes happen under the AvdController.sync lock, and the whole state can be saved to
 * and restored from a Parcel.
 */
package ru.valvonex.client.media.base;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.GAHelper;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.AvdList;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;

public class AvdBlock implements MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, Parcelable, MediaPlayer.OnErrorListener {
    private final VideoFull videoFull;
    private final RpcContext context;
    private final IVideoStatistics statistics;
    /**
     * Compared with AvdList.TYPE_PREROLL, TYPE_PAUSEROLL and TYPE_MIDROLL in onCompletion, and
     * passed to the listener, the loader and the statistics calls.
     */
    private int type;
    private AvdList avdList;
    private final IviMediaPleer player;
    /**
     * play(), onCompletion and onCompletionUser read this flag before they start another ad or
     * call finish(); start() and setWork() set it, and stop() clears it.
     */
    private boolean isWork = true;// для остановки проигрывания рекламы или наоборот
    private volatile boolean isStarted = false;
    private AdvBlockStateListener mAdvBlockStateListener;
    private volatile boolean isLoading = false;
    /**
     * Combined with OR in loadAvd, so once any caller asks for playback after loading, a later
     * loadAvd() call cannot cancel that request.
     */
    private volatile boolean playAfterLoad = false;
    /**
     * Start offset in seconds for the first ad. play() multiplies it by 1000 and needs it to be
     * smaller than that ad's duration.
     */
    private int time = 0; // время проигрывания рекламы
    /**
     * Index into avdList.avds. It only grows, through the pre-increment in the completion
     * handlers, and every use checks it against the array length.
     */
    private int currentAvd = 0;
    private int currentSec = 0;
    private final long video; //id видео
    /**
     * Stays -1 until play() reads it from the quality center. The following ads reuse it so they
     * play at the same quality.
     */
    private int currentQuality = -1;
    /**
     * Reset to 0 in play() and filled in later by the VideoSizeer callback. While it is 0, no
     * speed is computed.
     */
    private int currentLeight = 0; // длина текущего аве
    private long timeStart = 0; // Время начала загрузки текущего аве
    /**
     * Once this is set it is never reset, so download speed is measured at most once per block.
     */
    private long timeEnd = 0; // Время окончания загрузки текущего аве
    private final RpcAvdContextFactory rpcFactory;
    private final IAdvDatabase.Factory databaseFactory;

    public static final Creator<AvdBlock> CREATOR = new Creator<AvdBlock>() {
        @Override
        public AvdBlock createFromParcel(Parcel in) {
            return new AvdBlock(in);
        }

        @Override
        public AvdBlock[] newArray(int size) {
            return new AvdBlock[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one method without
     * the other would shift every value after the change.
     */
    public AvdBlock(final Parcel in) {
        currentSec = in.readInt();
        video = in.readLong();
        videoFull = in.readParcelable(VideoFull.class.getClassLoader());
        context = in.readParcelable(RpcContext.class.getClassLoader());
        statistics = in.readParcelable(IVideoStatistics.class.getClassLoader());
        type = in.readInt();
        avdList = in.readParcelable(AvdList.class.getClassLoader());
        isWork = in.readInt() == 1;
        isStarted = in.readInt() == 1;
        isLoading = in.readInt() == 1;
        playAfterLoad = in.readInt() == 1;
        time = in.readInt();
        currentAvd = in.readInt();
        currentQuality = in.readInt();
        currentLeight = in.readInt();
        timeStart = in.readLong();
        timeEnd = in.readLong();
        rpcFactory = in.readParcelable(RpcAvdContextFactory.class.getClassLoader());
        databaseFactory = in.readParcelable(RpcAvdContextFactory.class.getClassLoader());
        player = in.readParcelable(IviMediaPleer.class.getClassLoader());
    }

    public void setType(final int type) {this.type = type;}

    public int getCurrentTime() {return currentSec;}

    public boolean isLoading() {return isLoading;}

    /**
     * avdList starts out null, so the first start() call loads the list before anything plays.
     */
    public AvdBlock(final IviMediaPleer player, final int type, final long video, final VideoFull videoFull,
                    final RpcContext context, final IVideoStatistics statistics,
                    final RpcAvdContextFactory rpcFactory, final IAdvDatabase.Factory databaseFactory) {
        super();
        this.player = player;
        this.type = type;
        this.video = video;
        this.context = context;
        this.statistics = statistics;
        this.videoFull = videoFull;

        this.rpcFactory = rpcFactory;
        this.databaseFactory = databaseFactory;
    }


    /**
     * Booleans are written as 1 or 0 and read back with "== 1".
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(currentSec);
        dest.writeLong(video);
        dest.writeParcelable(videoFull, flags);
        dest.writeParcelable(context, flags);
        dest.writeParcelable(statistics, flags);
        dest.writeInt(type);
        dest.writeParcelable(avdList, flags);
        dest.writeInt(isWork ? 1 : 0);
        dest.writeInt(isStarted ? 1 : 0);
        dest.writeInt(isLoading ? 1 : 0);
        dest.writeInt(playAfterLoad ? 1 : 0);
        dest.writeInt(time);
        dest.writeInt(currentAvd);
        dest.writeInt(currentQuality);
        dest.writeInt(currentLeight);
        dest.writeLong(timeStart);
        dest.writeLong(timeEnd);
        dest.writeParcelable(rpcFactory, flags);
        dest.writeParcelable(databaseFactory, flags);
        dest.writeParcelable(player, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {return type;}

    public AvdList getAvdList() {return avdList;}

    public int getCurrentAvd() {return currentAvd;}

    public boolean isStarted() {
        L.e("current thread = ", Thread.currentThread().getName());
        synchronized (AvdController.sync) {
            return isStarted;
        }
    }

    /**
     * A time of 0 does not overwrite currentSec, so tick(12) followed by tick(0) still leaves
     * getCurrentTime() at 12. The statistics object still receives the 0. Forwarding happens only
     * after loading has attached statistics to the current ad.
     */
    public void tick(final int time, final RpcContext context) {
        if (time != 0) {
            currentSec = time;
        }
        synchronized (AvdController.sync) {
            final AvdList avdList = getAvdList();
            if (avdList != null && currentAvd < avdList.avds.length && avdList.avds[currentAvd].avdStatistics != null) {
                L.d("avdList.avds[currentAvd].avdStatistics:", avdList.avds[currentAvd].avdStatistics);
                avdList.avds[currentAvd].avdStatistics.tick(time, avdList.avds[currentAvd], videoFull, video, type, context);
            }
        }
    }

    /**
     * Reports a click on the ad now showing, using the list's own type rather than this block's
     * type.
     */
    public void click() {
        final AvdList avdList = getAvdList();
        if (avdList != null && currentAvd < avdList.avds.length) {
            avdList.avds[currentAvd].avdStatistics.sendAvdClicked(avdList.avds[currentAvd], video, avdList.type);
        }
    }

    public void setAdvBlockStateListener(AdvBlockStateListener advBlockStateListener) {
        this.mAdvBlockStateListener = advBlockStateListener;
    }

    /**
     * Replaces any listeners already set on the player, so this block receives the player's events
     * from here on.
     */
    public void start(final AdvBlockStateListener listener, final int time) {
        synchronized(AvdController.sync) {
            this.time = time;
            mAdvBlockStateListener = listener;
            isStarted = true;
            isWork = true;

            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnBufferingUpdateListener(this);

            // If a load is already running, loadAvd(true) only sets the play-after-load flag and
            // does not start a second task.
            if (avdList == null) {
                L.dTag("AVD", "Will be loading adv");
                loadAvd(true);
            } else {
                L.dTag("AVD", "Adv already loaded. Will be playing");
                // With the build flag onlyLoadAvdBlock set, the list is loaded but never played,
                // here or after loading.
                if (!BaseBuildConfiguration.onlyLoadAvdBlock) {
                    play();
                }
            }
        }
    }

    /**
     * Reads the current quality even when isWork is false, in which case nothing plays.
     */
    private void play() {
        L.d("current thread = ", Thread.currentThread().getName());
        synchronized(AvdController.sync) {
            final QualityCenter qualityCenter = player.getQualityCenter();
            currentQuality = qualityCenter.getCurrentQualityNumber();
            if (isWork) {
                // Falls through to finish() when the list is missing or empty, when the index is
                // past the end, or when the offset is not below the duration. For example, a 20
                // second offset on a 15 second ad finishes the block at once.
                if (avdList != null && avdList.avds.length != 0 && currentAvd < avdList.avds.length && time < avdList.avds[currentAvd].duration) {
                    final VideoUrl videoUrl = qualityCenter.getUrl(avdList.avds[currentAvd].files, true);
                    currentLeight = 0;
                    L.d("Play advertisement url: ", videoUrl.url);
                    // Asks for the file size in the background. Until the callback arrives
                    // currentLeight stays 0, and onBufferingUpdate skips the speed calculation.
                    VideoSizeer.getSize(videoUrl.url, new VideoSizeer.OnLen() {
                        @Override
                        public void onLen(final int len) {
                            currentLeight = len;
                        }
                    });
                    // Cleared so that the speed measurement waits for onLoad of this ad before it
                    // starts timing.
                    timeStart = 0;
                    // The offset goes from seconds to milliseconds, so 5 becomes 5000.
                    player.play(videoUrl, time * 1000, new IviMediaPleer.OnLoadListener() {
                        @Override
                        public void preload() {}

                        @Override
                        public void onLoad() {timeStart = System.currentTimeMillis();}
                    });
                    // onStart is sent only from play(). Ads started later by the completion
                    // handlers do not send it again.
                    if (mAdvBlockStateListener != null) {
                        mAdvBlockStateListener.onStart(type);
                    }
                } else {
                    finish();
                }
            }
        }
    }

    public void setWork() {
        L.e("current thread = ", Thread.currentThread().getName());
        synchronized(AvdController.sync) {
            isWork = true;
        }
    }

    /**
     * Only stops the move to the next ad: when the current ad completes, neither another ad nor
     * finish() follows.
     */
    public void stop() {
        L.e("current thread = ", Thread.currentThread().getName());
        synchronized(AvdController.sync) {
            isWork = false;
        }
    }

    /**
     * Only tells the listener, with the block's type. It does not change the player or any flags.
     */
    public void finish() {
        if (mAdvBlockStateListener != null) {
            mAdvBlockStateListener.onFinish(type);
        }
    }

    public void loadAvd() {
        loadAvd(false);
    }

    /**
     * True only while a load is in progress and no ads are present yet. Once the task ends and the
     * flag clears, it returns false.
     */
    public boolean isHaveNot() {
        return isLoading && (avdList == null || avdList.avds == null || avdList.avds.length == 0);
    }

    /**
     * At most one background load runs at a time, because isLoading is set before the task starts.
     */
    private void loadAvd(final boolean playAfterLoad) {
        this.playAfterLoad = this.playAfterLoad || playAfterLoad;
        if (!isLoading) {
            isLoading = true;
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(final Void... params) {
                    try {
                        // Runs on the background thread, and AvdLoader loads the list
                        // synchronously there.
                        final AvdLoader loader = new AvdLoader(context, type, video, rpcFactory, databaseFactory);
                        avdList = loader.loadAvdCurThread();
                        synchronized(AvdController.sync) {
                            // Each ad gets its own AvdStatistics and sends a "got" report. This is
                            // done under the lock so that tick() and the completion handlers see
                            // the statistics.
                            for (int i = 0; i < avdList.avds.length; i++) {
                                avdList.avds[i].avdStatistics = new AvdStatistics(databaseFactory);
                                avdList.avds[i].avdStatistics.sendAvdGot(avdList.avds[i], video);
                            }
                        }
                    } catch (Exception e) {
                        // When loading fails, avdList can stay null, and the later play() then
                        // ends the block through finish().
                        isLoading = false;
                        GAHelper.sendError("Avd loading", e);
                        L.e(e);
                        L.eTag("AVD", e);
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(final Integer res) {
                    // Runs on the main thread after either success or failure. It clears the
                    // loading flag and plays if a caller asked for it.
                    isLoading = false;
                    if (AvdBlock.this.playAfterLoad && !BaseBuildConfiguration.onlyLoadAvdBlock) {
                        play();
                    }
                }
            }.execute();
        }
    }

    /**
     * Stores the completion time for the block's type in the shared context, reports completion of
     * the current ad, then plays the next ad from 0 at the stored quality or finishes.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        synchronized(AvdController.sync) {
            if (context != null) {
                switch (type) {
                    case AvdList.TYPE_PREROLL:
                        context.prerollTime = System.currentTimeMillis();
                        break;
                    case AvdList.TYPE_PAUSEROLL:
                        context.pauserollTime = System.currentTimeMillis();
                        break;
                    case AvdList.TYPE_MIDROLL:
                        context.midrollTime = System.currentTimeMillis();
                        break;
                }
            }

            if (avdList != null && currentAvd < avdList.avds.length && context != null) {
                avdList.avds[currentAvd].avdStatistics.onVideoCompletion(avdList.avds[currentAvd], type);
            }

            if (isWork) {
                if (avdList != null && (currentAvd + 1) < avdList.avds.length) {
                    L.d("onCompletion");
                    // The pre-increment moves the index before the URL lookup, so the new ad
                    // becomes current for statistics and clicks.
                    player.play(player.getQualityCenter().getUrl(avdList.avds[++currentAvd].files, currentQuality, true), 0, null);
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Handles a user closing the ad: it reports onVideoClose instead of completion and leaves the
     * roll timestamps unchanged, then advances the same way onCompletion does.
     */
    public void onCompletionUser(final MediaPlayer mp) {
        L.e("current thread = ", Thread.currentThread().getName());
        synchronized(AvdController.sync) {
            if (avdList != null && currentAvd < avdList.avds.length && context != null) {
                avdList.avds[currentAvd].avdStatistics.onVideoClose(avdList.avds[currentAvd]);
            }

            if (isWork) {
                if (avdList != null && (currentAvd + 1) < avdList.avds.length) {
                    final VideoUrl url = player.getQualityCenter().getUrl(avdList.avds[++currentAvd].files, currentQuality, true);
                    player.play(url, 0, null);
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        finish();
        return true;
    }

    @Override
    public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
        // Acts only the first time buffering reaches 100 percent after onLoad has set timeStart.
        if (percent == 100 && timeEnd == 0 && timeStart != 0) {
            timeEnd = System.currentTimeMillis();
            final int timeLoad = (int) (timeEnd - timeStart);
            if (timeLoad > 0 && currentLeight > 0) {
                // Integer division by the load time in milliseconds. For example, a length of
                // 3000000 loaded in 1500 ms gives 2000. A result of 0 is dropped by the check
                // below.
                final int kbs = currentLeight / timeLoad;
                if (kbs != 0) {
                    // Stored in a static field of VideoSizeer, so every user of that class sees
                    // the latest value.
                    VideoSizeer.kbs = kbs;
                    statistics.sendKbs(kbs, context);
                }
            }
        }
    }

    /**
     * onStart comes from play() and onFinish from finish(). Both pass the block's type.
     */
    public static interface AdvBlockStateListener {
        public void onFinish(int type);
        public void onStart(int type);
    }
}
