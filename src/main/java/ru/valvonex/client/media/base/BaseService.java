/*
 * Background service that owns one playback session: the player, its tick handler, the quality
 * center and the ad controller. It reports events to a client as integer-coded messages sent
 * through SACommunicator. Each onStartCommand with extras tears down the previous session, builds
 * a new player and handler, sends code 112 with the player, and lets the subclass read the intent.
 * onInitialize, called directly or through message 6007, then stores the output data, sends it as
 * code 104 and replaces the ad controller. Commands arrive through the Handler behind
 * getMessenger, and clients in the same process reach the instance through ServiceBinder.
 */
package ru.valvonex.client.media.base;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;

public abstract class BaseService<T extends BaseContentInfo, B extends VideoOutputData<T>> extends Service implements OnControllerListener, Handler.Callback, BaseVideoHandler.LoaderViewHandler, BaseVideoHandler.OnTickListener {

    public static final String TAG = BaseService.class.getSimpleName();

    /**
     * Built during construction on the main thread; incoming messages are dispatched to
     * handleMessage.
     */
    private final Messenger mMessenger = new Messenger(new Handler(this));
    /**
     * Outgoing channel to the client. It is null until onStartCommand with extras or setMessenger
     * sets it, and every event callback below uses it without a check.
     */
    protected SACommunicator mSAC;
    protected VideoFull videoFull = null;
    protected T shortContentInfoVideo = null;
    /**
     * Last data given to onInitialize, kept so a reconnecting client can replay it. reset does not
     * clear it.
     */
    protected B mOutputData = null;
    protected AvdController avdController = null;
    protected RpcContext rpcContext = null;
    protected IviMediaPleer mediaPlayer;
    protected BaseVideoHandler mVideoHandler;
    protected QualityCenter qualityCenter;
    /**
     * Created together with rpcContext, on the first onInitialize after a reset.
     */
    private IVideoStatistics statistics;

    public static final String EXTRA_MESSENGER = "EXTRA_MESSENGER";

    @Override
    public void onCreate() {
        super.onCreate();
        Presenter.getInst().subscribe(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoHandler != null) {
            mVideoHandler.stopTicker();
        }
        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onSeek(long from, int to) {
        // Requires the handler that onStartCommand creates.
        mVideoHandler.onSeek(from, to);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command first ends the previous session: it stops the player, except in state
        // 5, releases it, stops the ticker and clears the fields.
        if (mediaPlayer != null && mediaPlayer.getState() != 5) {
            mediaPlayer.stop();
        }
        // Releases the platform player held by the old wrapper, if there is one.
        if (mediaPlayer != null) {
            final MediaPlayer oldPleer = mediaPlayer.getMediaPleer();
            if (oldPleer != null) {
                oldPleer.release();
            }
        }
        if (mVideoHandler != null) {
            mVideoHandler.stopTicker();
        }

        // reset clears the session fields; the old player reference stays until it is replaced
        // below.
        reset();
        // A null intent, as a sticky restart can deliver, leaves the service reset and idle with
        // no new player.
        if (intent != null && intent.getExtras() != null) {
            mSAC = new SACommunicator((Messenger) intent.getExtras().get(EXTRA_MESSENGER));
            mediaPlayer = IviMediaPleer.create(getVcasBinder(), getVideoViewFactory());
            mediaPlayer.setCanPlayInBackground(true);
            mVideoHandler = new BaseVideoHandler(mediaPlayer, this, this);
            qualityCenter = mediaPlayer.getQualityCenter();
            // Code 112 carries the new player and is sent before initFromIntent runs.
            mSAC.sendMessage(112, mediaPlayer);
            initFromIntent(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected abstract void initFromIntent(final Intent intent);

    /**
     * Stops and releases playback, halts the ticker and stops the service; it is reached through
     * message 115. Unlike onStartCommand, it calls stop whatever the player's state.
     */
    public void onServiceStop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            final MediaPlayer mediaPleer = mediaPlayer.getMediaPleer();
            if (mediaPleer != null) {
                mediaPleer.release();
            }
        }
        if (mVideoHandler != null) {
            mVideoHandler.stopTicker();
        }
        stopSelf();
    }

    public void addTickListener(final BaseVideoHandler.OnTickListener listener) {
        mVideoHandler.addTickListener(listener);
    }

    public void removeTickListener(final BaseVideoHandler.OnTickListener listener) {
        mVideoHandler.removeTickListener(listener);
    }

    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        /**
         * Local binder: getService returns this instance, so only clients in the same process can
         * use it.
         */
        BaseService getService() {
            return BaseService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(final Intent intent) {
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Returning true makes the system call onRebind, which does nothing here, when clients
        // bind again after all have unbound.
        return true;
    }

    /**
     * Later events go to the new messenger; a client restoring its screen calls this.
     */
    public void setMessenger(Messenger messenger) {
        mSAC = new SACommunicator(messenger);
    }

    public Messenger getMessenger() {
        return mMessenger;
    }

    protected abstract IAdvDatabase.Factory getDatabaseFactory();

    protected abstract IVcasBinder getVcasBinder();

    protected abstract RpcAvdContextFactory getRpcAvdContextFactory();

    protected abstract boolean getShowAdvs();

    /**
     * Метод извлекает информацию, необходимую для проигрывания видео, из Extras
     * интента, переданного активности проигрывателем.
     */
    @SuppressWarnings("unchecked")
    protected T getContentInfoFromIntent(final Intent intent) {
        final Bundle bundle = intent.getExtras();
        T info = null;
        if (bundle != null) {
            // processInfo runs on the parsed info, which is null when the key is missing.
            info = (T) bundle.getParcelable("short_content_info_video_key");
            processInfo(info);
        }
        return info;
    }

    public void restartTicker() {
        mVideoHandler.restartTicker();
    }

    /**
     * Данный метод вызывается из наследника для переданной в него дата объекта.
     * Запросто можно переопределить
     *
     * @param data - выходные данные для проинициализированного видеоконтроллера.
     */
    protected void onInitialize(final B data) {
        // Requires onStartCommand to have created the handler and player and to have set mSAC, and
        // the data must carry a VideoFull.
        L.e();
        videoFull = data.videoFull;
        shortContentInfoVideo = data.info;
        mVideoHandler.setShortContentInfo(shortContentInfoVideo);
        // The context and statistics are taken only on the first call after a reset. A repeated
        // initialization keeps the same ones.
        if (rpcContext == null) {
            rpcContext = data.context;
            statistics = createStatistics(shortContentInfoVideo);
        }
        initMediaPlayer();
        restartTicker();
        // An existing controller is first set working and resumed: at its current block's time
        // when a block is active, or at its pause time otherwise. It is then stopped and replaced
        // below.
        if (avdController != null) {
            avdController.setIsWork();
        }
        if (avdController != null) {
            if (avdController.currentAvdBlock != null) {
                avdController.currentAvdBlock.start(avdController, avdController.currentAvdBlock.getCurrentTime());
            } else {
                avdController.start(avdController.getTimePause());
            }
        }
        mediaPlayer.getQualityCenter().checkHLSMode(videoFull.files);
        mOutputData = data;
        // Code 104 delivers the output data to the client, which runs its own onInitialize on it.
        mSAC.sendMessage(104, data);
        try {
            if (avdController != null) {
                avdController.stop();
            }

            // The new controller starts at the old one's pause time, read after stop; with no old
            // controller it starts at 0.
            int startTime = 0;
            if (avdController != null) {
                startTime = avdController.getTimePause();
            }

            avdController = createController(mediaPlayer, videoFull, shortContentInfoVideo.videoForPlayer, rpcContext, statistics, this,
                    startTime, getShowAdvs(), getRpcAvdContextFactory(), getDatabaseFactory());
            mVideoHandler.setAvdController(avdController);
            // Code 111 shares the new controller with the client after it is set on the handler
            // and before it starts.
            mSAC.sendMessage(111, avdController);
            avdController.start(startTime);
        } catch (Exception e) {
            mSAC.sendMessage(103);
            L.e(e);
        }
    }

    protected abstract void initMediaPlayer();

    protected IVideoViewFactory getVideoViewFactory() {
        return new VideoViewFactory();
    }

    protected abstract void processInfo(final T info);

    /**
     * Overridable; the base version builds statistics from the database factory alone.
     */
    protected IVideoStatistics createStatistics(BaseContentInfo info) {
        return new VideoStatistics(getDatabaseFactory());
    }

    /**
     * Hook so subclasses can supply their own controller, which receives this service as its
     * listener.
     */
    protected AvdController createController(final IviMediaPleer mediaPlayer, final VideoFull videoFull, final Video mp4video, final RpcContext rpcContext, final IVideoStatistics statistics,
                                             OnControllerListener onLoadListener, int startTime, boolean showAdvs, RpcAvdContextFactory factory, IAdvDatabase.Factory databaseFactory) {
        return new AvdController(mediaPlayer, videoFull, mp4video, rpcContext, statistics, onLoadListener,
                startTime, showAdvs, factory, databaseFactory);
    }

    @Override
    public void onTick(int currentPos, int state) {
    }

    @Override
    public void onLoad() {
        // Controller events are forwarded one to one to the client as codes 106 to 110.
        mSAC.sendMessage(106);
    }

    @Override
    public void onFatalError() {
        mSAC.sendMessage(107);
    }

    @Override
    public void onFinish() {
        mSAC.sendMessage(108);
    }

    @Override
    public void onStartPlayback() {
        mSAC.sendMessage(109);
    }

    @Override
    public void onPlayStateChanged(int state) {
        // The state travels as the message object, and the client reads it back as an Integer.
        mSAC.sendMessage(110, state);
    }

    @Override
    public void onVideoTick() {
    }

    public AvdController getAvdController() {
        return avdController;
    }

    public IviMediaPleer getIviMediaPlayer() {
        return mediaPlayer;
    }

    public T getContentInfo() {
        return shortContentInfoVideo;
    }

    public B getInitializeOutputData() {
        return mOutputData;
    }

    protected void reset() {
        // Clears the per-session fields and the handler's state, but keeps the player,
        // mOutputData, statistics and mSAC.
        avdController = null;
        videoFull = null;
        rpcContext = null;
        shortContentInfoVideo = null;
        if (mVideoHandler != null) {
            mVideoHandler.reset();
        }
    }

    @Override
    public void showLoader() {
        mSAC.sendMessage(113);
    }

    @Override
    public void hideLoader() {
        mSAC.sendMessage(114);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Code 101 is consumed with no action, 115 stops the service, and 6007 initializes with
        // the message object cast to B. Any other code returns false.
        boolean consumed = true;
        switch (msg.what) {
            case 101:
                break;
            case 115:
                onServiceStop();
                break;
            case 6007:
                onInitialize((B) msg.obj);
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

}
