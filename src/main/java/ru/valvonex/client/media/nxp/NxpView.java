/*
 * Wraps a native-library media player behind the VideoViewI interface and plays one stream URI on
 * a surface view that it creates itself. setVideoPath stores the URI and starts VCAS registration
 * with this object as the listener. On success, onVcasRegisterComplete calls openVideo, which
 * builds a preparation task. The task runs at once if the surface already exists; otherwise
 * surfaceCreated creates the player and runs it. Calls to start and seekTo made before onPrepared
 * are saved in flags and applied there. Player events are logged and passed on to the MediaPlayer
 * listeners set by the caller.
 */
package ru.valvonex.client.media.nxp;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.hippoapp.asyncmvp.core.Presenter;
import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaMetadata;
import com.drataza.lvmediaplayer.LVMediaMetadataRetrieverClient;
import com.drataza.lvmediaplayer.LVMediaPlayer;

import java.io.IOException;

import ru.valvonex.client.media.base.IVcasBinder;
import ru.valvonex.client.media.base.IVcasRegisterCompleteListener;
import ru.valvonex.client.media.base.IviMediaPleer;
import ru.valvonex.client.media.base.VcasRegisterer;
import ru.valvonex.client.media.base.VideoViewI;
import ru.valvonex.framework.utils.L;

public class NxpView implements VideoViewI,
		SurfaceHolder.Callback,
		LVMediaPlayer.OnInfoListener,
		LVMediaPlayer.OnPreparedListener,
		LVMediaPlayer.OnErrorListener,
		LVMediaPlayer.OnCompletionListener,
		LVMediaPlayer.OnVideoSizeChangedListener,
		LVMediaPlayer.OnBufferingUpdateListener,
		IVcasRegisterCompleteListener {
	private static final String TAG = "NxpView";
	private static final String NXP_SOFTWARE_PUBLIC_HLS_TEST_URL = "http://203.0.113.5/Distribution/Demos/sintel_all.m3u8";
	private static final String NXP_SOFTWARE_PUBLIC_HLS_TEST_URL_1 = "http://dfs.cdn.example/hls-vcas-shq/ACCESS_TOKEN,1377730970/f17.vcp.cdn.example/contents/0/1/712de231828e85f7858c21feb8d3b3/MP4-SHQ/index.m3u8";
	public static final String NXP_SOFTWARE_PUBLIC_HLS_TEST_URL_NASA = "http://www.nasa.gov/multimedia/nasatv/NTV-Public-IPS.m3u8";
	private static final String NXP_SOFTWARE_PUBLIC_MP4_TEST_URL = "http://dfs.cdn.example/mp4-hi/ACCESS_TOKEN,1377813444/f20.vcp.cdn.example/contents/b/1/5be430b251a216f363ed987fc10c17.mp4";
	/**
	 * Default stream that the constructor parses when no URI has been set; setVideoPath later
	 * replaces it.
	 */
	private static final String TEST_URL                 = "http://f29.vcp.cdn.example/contents/1/6/dbfe3ba93ef8d7fba2d7cb2d9a0eed/index.m3u8";

	private static final String TEST_URL_IVI_1 = "http://f10.vcp.cdn.example/contents/hls/test/hd/index.m3u8";
	private static final String TEST_URL_IVI_2 = "http://f10.vcp.cdn.example/contents/hls/test/hd-enc/index.m3u8";
	private static final String TEST_URL_IVI_3 = "http://f10.vcp.cdn.example/contents/hls/hls/fixed_segmented/hd.m3u8";
	private static final String TEST_URL_IVI_4 = "http://f10.vcp.cdn.example/contents/hls/hls/fixed_segmented/hd_ac3.m3u8";
	private static final String TEST_URL_IVI_5 = "http://f10.vcp.cdn.example/contents/hls/hls/fixed_segmented/variant2.m3u8";
	private static final String TEST_URL_IVI_6 = "http://f10.vcp.cdn.example/contents/hls/hls/fixed_segmented/variant.m3u8";
	private static final String TEST_URL_IVI_7 = "http://f10.vcp.cdn.example/contents/hls/hls/fixed_segmented/full_hd.m3u8";
	private static final String TEST_URL_IVI_8 = "http://f10.vcp.cdn.example/contents/hls/hls/fixed_segmented/full_hd_ac3.m3u8";
	private static final String TEST_URL_IVI_FREE_DRM = "http://f29.vcp.cdn.example/contents/1/6/dbfe3ba93ef8d7fba2d7cb2d9a0eed/index.m3u8";

	//default Verimatrix parameters
	private Uri streamUri = null;
	/**
	 * createMediaPlayer passes these two values to the player only when both are non-null.
	 */
	private String VCASBootAddress = "drm.media.example";
	private String VCASCompanyName = "examplecorp";
	//playing parameter
	private videoDisplay displayMode = null;
	/**
	 * These stay null until onVideoSizeChanged reports a size; changeDisplayMode treats null or
	 * zero as an unknown size.
	 */
	private Integer videoWidth = null;
	private Integer videoHeight = null;
	//player & control
	protected LVMediaPlayer mediaplayer = null;
	private boolean mIsPrepared;                            // set in TRUE when the media is prepared
	private boolean bWasPlayingBeforeSeek = false;
	/**
	 * A static counter, so the ids given to metadata requests keep rising across every instance,
	 * not just within one view.
	 */
	private static int sMediaIdInc = 0;
	/**
	 * Created in the constructor and reconnected on each onResume; its events come back through
	 * onMetadataServiceEvent.
	 */
	private MyMetadataRetrieverClient mMetadataClient = null;
	/**
	 * Used to build the player and surface, to send the pause broadcast and to show the DRM
	 * toasts.
	 */
	private Context context;
	private Integer screenWidth = null;
	private Integer screenHeight = null;
	private static final int HTTP_STREAMING_MAX_BITRATE_LIMIT = 1200 * 1000;
	private static final int HTTP_STREAMING_MIN_BITRATE_LIMIT = 0;
	/**
	 * createMediaPlayer passes 512 * 1000 = 512000 as the typical bitrate and 0 as the minimum to
	 * each new player.
	 */
	private static final int HTTP_STREAMING_TYPICAL_BITRATE = 512 * 1000;
	//PROXY SELECTOR
	private static final String PROXY_URL = null;                              //no proxy by default
	private static final int PROXY_PORT = 0;
	private static final int PROXY_TYPE = 0;
	//view
	private LVSurfaceView videoDisplaySurface = null;
	//standard player response
	private boolean mCanPlayInBackground = false;
	/**
	 * Last percentage given by onBufferingUpdate; getBufferPercentage reports it only while a
	 * player exists.
	 */
	private int mCurrentBufferPercentage;
	/**
	 * Caller-supplied listeners; the matching callbacks of this class forward to them when they
	 * are non-null.
	 */
	private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
	private MediaPlayer.OnCompletionListener onCompletionListener;
	private MediaPlayer.OnErrorListener onErrorListener;
	private IviMediaPleer.OnStartPreparingListener mOnStartPreparingListener;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	/**
	 * A seek position saved while the player is not prepared; 0 means nothing is pending, and
	 * onPrepared clears it once applied.
	 */
	private int mSeekWhenPrepared;
	/**
	 * Set by start before preparation and cleared by pause, setVideoPath and onPrepared, so a
	 * pause cancels a start made earlier.
	 */
	private boolean mStartWhenPrepared;

	/**
	 * Creates the surface and registers this object for its holder callbacks, so surfaceCreated
	 * and surfaceDestroyed drive the player's lifetime. No player is made here.
	 */
	public NxpView(Context context, final IVcasBinder binder) {
        Log.d(TAG, "onCreate - start");
		this.context = context;

        //set default channel tested
		if (streamUri == null) {
			// Gives openVideo a URI to open even if setVideoPath was never called.
			streamUri = Uri.parse(TEST_URL);
		}
        if ((VCASBootAddress != null) && (VCASCompanyName != null)) {
            Log.v(TAG, "onCreate - VCAS info: " + VCASBootAddress + ", " + VCASCompanyName);
        }

        videoDisplaySurface = new LVSurfaceView(context);
       // The binder is final and is read only by bindVcas, when a VCAS registration starts.
       this.binder = binder;
        SurfaceHolder sh = videoDisplaySurface.getHolder();
        sh.addCallback(this);

        // metadata init
        mMetadataClient = new MyMetadataRetrieverClient(context);
    } // end onCreate


    /**
     * Reconnects to the metadata service each time; a connection there leads to
     * onMetadataRetrieverAvailable through the client's event handler.
     */
    protected void onResume() {
        Log.v(TAG, "onResume");
        // Metadata - force reconnection
        mMetadataClient.connectToService();
        if (videoDisplaySurface != null)
            videoDisplaySurface.onResume();
    }

    protected void onPause() {
        Log.v(TAG, "onPause");
        if (videoDisplaySurface != null)
            videoDisplaySurface.onPause();
    }

    /**
     * Result of the registration started in bindVcas. On failure, onError is called with a null
     * player and zero codes, so error listeners must accept a null MediaPlayer.
     */
    @Override
    public void onVcasRegisterComplete(boolean success) {
        L.ee("VCAS complete: ", success);
        if (!success) {
            onError(null, 0, 0);
        } else if (videoDisplaySurface != null) {
            openVideo();

        }
    }

    @Override
    public void setCanPlayInBackground(boolean playInBackground) {
        mCanPlayInBackground = playInBackground;
    }

    /**
     * Takes over another NxpView's state, including its player reference, so both views then hold
     * the same player. The player's callbacks are pointed at this view, and it is given this
     * view's surface. The argument must be an NxpView with a non-null player, or the cast or the
     * listener calls throw.
     */
    @Override
    public void copyState(VideoViewI view) {
        final NxpView nxpView = (NxpView) view;
        streamUri = nxpView.streamUri;
        mStartWhenPrepared = nxpView.mStartWhenPrepared;
        mSeekWhenPrepared = nxpView.mSeekWhenPrepared;
        videoWidth = nxpView.videoWidth;
        videoHeight = nxpView.videoHeight;
        screenHeight = nxpView.screenHeight;
        screenWidth = nxpView.screenWidth;
        mediaplayer = nxpView.mediaplayer;
        bWasPlayingBeforeSeek = nxpView.bWasPlayingBeforeSeek;
        mIsPrepared = nxpView.mIsPrepared;
        displayMode = nxpView.displayMode;
        mCurrentBufferPercentage = nxpView.mCurrentBufferPercentage;
        onBufferingUpdateListener = nxpView.onBufferingUpdateListener;
        onCompletionListener = nxpView.onCompletionListener;
        onErrorListener = nxpView.onErrorListener;
        onPreparedListener = nxpView.onPreparedListener;
        mOnStartPreparingListener = nxpView.mOnStartPreparingListener;
        // Without rebinding, events would still reach the old view's callbacks and listeners.
        mediaplayer.setOnInfoListener(this);
        mediaplayer.setOnErrorListener(this);
        mediaplayer.setOnPreparedListener(this);
        mediaplayer.setOnVideoSizeChangedListener(this);
        mediaplayer.setOnBufferingUpdateListener(this);
        mediaplayer.setOnCompletionListener(this);

        if (videoDisplaySurface != null) {
            mediaplayer.setVideoView(videoDisplaySurface);
        }
    }

    /**
     * Set true at the end of surfaceCreated and false in surfaceDestroyed; openVideo reads it to
     * choose between preparing now and waiting for the surface.
     */
    private boolean isSurfaceCreated;

    /**
     * Preparation saved by openVideo when it must wait for the surface; surfaceCreated runs it
     * after creating a player.
     */
    private Runnable prepareVideo;

    /**
     * Does nothing unless a URI exists and either background play is allowed or a surface view
     * exists. It clears mIsPrepared, so start and seekTo defer their work until onPrepared fires
     * for the new source.
     */
    private void openVideo() {
        if (streamUri != null && (mCanPlayInBackground || videoDisplaySurface != null)) {
            // The standard Android music-service command intent with command "pause", asking other
            // music playback to stop before this stream starts.
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            context.sendBroadcast(i);
            L.d("is surface created: ", isSurfaceCreated);
            mIsPrepared = false;
            L.ee("reset duration to -1 in openVideo");
            // preparation runs now if the surface exists, otherwise once it is created
            prepareVideo = new Runnable() {
                @Override
                public void run() {
                    // Order matters: the data source is set before prepareAsync, and onPrepared
                    // follows asynchronously. The start-preparing listener fires only after
                    // prepareAsync returns without an exception.
                    try {
                        mediaplayer.setDataSource(context, streamUri);
                        mediaplayer.setVideoView(videoDisplaySurface);
                        mediaplayer.prepareAsync();
                        if (mOnStartPreparingListener != null)
                            mOnStartPreparingListener.onStartPreparing();
                    } catch (IOException e) {
                        // Only an IOException whose message contains the status marker reaches the
                        // presenter. Any other IOException is logged and reported through onError.
                        if (isPlayerExpired(e.getMessage()))
                            Presenter.getInst().sendViewMessage(1154);
                        else {
                            L.ee(e);
                            onError(null, 0, 0);
                        }
                    } catch (Exception e) {
                        // Other exceptions are only logged, and no error listener is told.
                        L.ee(e);
                    }
                }
            };
            // With a live surface, the task runs now on a player created if needed. The task is
            // then dropped, so a later surfaceCreated will not prepare the same source a second
            // time.
            if (isSurfaceCreated) {
                if (mediaplayer == null)
                    createMediaPlayer();
                prepareVideo.run();
                prepareVideo = null;
            }

            if (videoDisplaySurface != null) {
                videoDisplaySurface.requestFocus();
            }

        }
    } // end openVideo

    /**
     * Releases and nulls the player, then tells the surface it is being destroyed. If no player
     * exists, the surface is left alone.
     */
    protected void onDestroy() {
        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
            if (videoDisplaySurface != null) {
                videoDisplaySurface.onDestroy();
            }
        }
    } // end onDestroy

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.v(TAG, "surfaceChanged: [" + width + "x" + height + "]");
        Log.v(TAG, "dimension: " + videoDisplaySurface.getWidth() + "x" + videoDisplaySurface.getHeight());

        // Only on API level 8 and below. For example, a width of 1000 is masked to 992, which is
        // 31 × 32, and the layout is resized to 992 by the given height.
        if (Build.VERSION.SDK_INT <= 8) {
            //round the width down to a multiple of 32

            final int modulowidth = width & 0xFFFFFFE0;
            if (width != modulowidth && videoDisplaySurface != null) {
                ViewGroup.LayoutParams lp = videoDisplaySurface.getLayoutParams();
                lp.height = height;
                lp.width = modulowidth;
                videoDisplaySurface.setLayoutParams(lp);
                Log.d(TAG, "surfaceChanged updated to " + modulowidth + "x" + height);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        L.d("SSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSSsurfaceCreated - " + holder + " & " + holder.getSurface());
        if (videoDisplaySurface == null)
            videoDisplaySurface = new LVSurfaceView(context);

        if (mediaplayer == null) {
            createMediaPlayer();
            // Creation fails when the player constructor throws IllegalStateException. The method
            // then returns early, and isSurfaceCreated stays false.
            if (mediaplayer == null) {
                Log.e(TAG, "surfaceCreated - ERROR: null LVMediaPlayer ");
                return;
            }
            if (prepareVideo != null)
                prepareVideo.run();
        } else {
            mediaplayer.setVideoView(videoDisplaySurface);
        }

        isSurfaceCreated = true;
    } // end surfaceCreated

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        if (mediaplayer != null) {
            if (mCanPlayInBackground)
                mediaplayer.setVideoView(null);
            else {
                mediaplayer.reset();
                mediaplayer.release();
                mediaplayer = null;
            }
        }
        isSurfaceCreated = false;
    } // end surfaceDestroyed

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.v(TAG, "onInfo - start: " + what + ", " + extra);

        switch (what) {
            case LVMediaPlayer.MEDIA_INFO_UNKNOWN:
                L.ee("MEDIA_INFO_UNKNOWN");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                L.ee("MEDIA_INFO_BUFFERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                L.ee("MEDIA_INFO_BUFFERING_END");
                break;
            case LVMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                L.ee("MEDIA_INFO_BAD_INTERLEAVING");
                break;
            case LVMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                L.ee("MEDIA_INFO_NOT_SEEKABLE");
                break;
            case LVMediaPlayer.MEDIA_INFO_ALTERNATE_CHANGE:
                L.ee("MEDIA_INFO_ALTERNATE_CHANGE");
                break;
            case LVMediaPlayer.MEDIA_INFO_TIME_SHIFT:
                L.ee("MEDIA_INFO_TIME_SHIFT");
                break;
            case LVMediaPlayer.MEDIA_INFO_DRM:
                L.ee("MEDIA_INFO_DRM");
                break;
            case LVMediaPlayer.MEDIA_INFO_NETWORK:
                L.ee("MEDIA_INFO_NETWORK");
                break;
            default:
                break;
        }


        switch (what) {
            case LVMediaPlayer.MEDIA_INFO_SUBTITLE:
                Log.v(TAG, "onInfo - subtitle");
                if ((LVMediaPlayer.MEDIA_INFO_NEW_SUBTITLE != extra) && (LVMediaPlayer.MEDIA_INFO_NO_SUBTITLE != extra))
                    Log.e(TAG, "onInfo - Unexpected extra parameter along LVMediaPlayer.MEDIA_INFO_SUBTITLE: " + extra);
                break;
            // 3000 is the DRM info code. The extra values 3001 to 3003 each show a short toast,
            // and other extras are ignored.
            case 3000:
                // extra is an error code/detailed information on a drm issue
                if (3001 == extra)
                    Toast.makeText(context, "DRM_NOT_AUTH", Toast.LENGTH_SHORT).show();
                else if (3002 == extra)
                    Toast.makeText(context, "drm_fail", Toast.LENGTH_SHORT).show();
                else if (3003 == extra)
                    Toast.makeText(context, "drm_server_not_reachable", Toast.LENGTH_SHORT).show();
                break;
        }

        return true;
    } // end onInfo

    @Override
    public void onPrepared(MediaPlayer mp) {
        L.d("onPrepared");
        //no change to displaymode provided => set to a default mode
        changeDisplayMode(videoDisplay.FULLSCREEN_FIT);

        //start playback only when there is no DRM info or the content is authorized
        if (mediaplayer.getDRMInfos() == null || mediaplayer.getDRMInfos().getAuthorized()) {
            mediaplayer.start();
            if (videoDisplaySurface != null)
                videoDisplaySurface.onResume();
        }

        //player is ready
        mIsPrepared = true;

        // A seek saved by seekTo before preparation is applied here and then cleared, so it runs
        // only once.
        int seekToPosition = mSeekWhenPrepared;
        if (seekToPosition != 0) {
            mediaplayer.seekTo(seekToPosition);
            mSeekWhenPrepared = 0;
        }
        // A start requested before preparation is honoured here even if the DRM check above did
        // not start playback.
        if (mStartWhenPrepared) {
            mediaplayer.start();
            mStartWhenPrepared = false;
        } else if (!mediaplayer.isPlaying() &&
                mSeekWhenPrepared == 0 && mediaplayer.getCurrentPosition() > 0) {
        }

        int videoW = mediaplayer.getVideoWidth();
        int videoH = mediaplayer.getVideoHeight();
        Log.i(TAG, "onPrepared - Video Width: " + videoW + "; Video Height: " + videoH);

        mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Log.i(TAG, "onPrepared - setAudioStreamType: STREAM_MUSIC");
        mediaplayer.setVolume(1.0f, 1.0f);

        mediaplayer.setLooping(false);

        if (onPreparedListener != null)
            onPreparedListener.onPrepared(mp);

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        final String hexExtra = Integer.toHexString(extra);

        Log.w(TAG, "onError: " + what + ", " + hexExtra);
        if (onErrorListener != null)
            onErrorListener.onError(mp, what, extra);

        return true;
    } // end onError


    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v(TAG, "onCompletion");
        if (onCompletionListener != null)
            onCompletionListener.onCompletion(mp);
    } // end onCompletion

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Log.v(TAG, "onVideoSizeChanged: " + width + "x" + height);
        // Kept for changeDisplayMode, which needs a non-zero size to honour the requested mode.
        videoWidth = width;
        videoHeight = height;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i(TAG, "onBufferingUpdate - buffer %: " + percent);
        mCurrentBufferPercentage = percent;
        if (onBufferingUpdateListener != null)
            onBufferingUpdateListener.onBufferingUpdate(mp, percent);
    }

    /**
     * Does nothing new if a player already exists, but still re-applies the view, VCAS values,
     * bitrates and callbacks to it. If the constructor throws IllegalStateException, the method
     * returns with mediaplayer still null, and callers have to check for that.
     */
    private void createMediaPlayer() {
        Log.v(TAG, "createMediaPlayer");
        if (mediaplayer == null) {
            Log.v(TAG, "createMediaPlayer - LVMediaPlayer is null => create it");
            try {
                mediaplayer = new LVMediaPlayer(context);
            } catch (IllegalStateException e) {
                Log.e(TAG, "createMediaPlayer - Error, impossible to create LVMediaPlayer; device might by rooted !");
                return;
            }

        }
        //is the video display surface available ?
        if (videoDisplaySurface != null) {
            // Without a surface here, openVideo's task attaches the view later, just before
            // preparing.
            mediaplayer.setVideoView(videoDisplaySurface);
        }

        //handle Verimatrix parameters
        if ((VCASBootAddress != null) && (VCASCompanyName != null)) {
            Log.i(TAG, "createMediaPlayer - Verimatrix parameter are present: "
                            + VCASBootAddress + " " + VCASCompanyName
            );
			mediaplayer.setVerimatrixBootAddress(VCASBootAddress);
			mediaplayer.setVerimatrixCompanyName(VCASCompanyName);
        }

        //SDK parameters
        mediaplayer.setHttpStreamingTypicalBitrate(HTTP_STREAMING_TYPICAL_BITRATE);
        mediaplayer.setHttpStreamingMinimumBitrate(HTTP_STREAMING_MIN_BITRATE_LIMIT);
        if (PROXY_URL != null) {
        }

        //set callbacks/listener
        mediaplayer.setOnInfoListener(this);
        mediaplayer.setOnErrorListener(this);
        mediaplayer.setOnPreparedListener(this);
        mediaplayer.setOnVideoSizeChangedListener(this);
        mediaplayer.setOnBufferingUpdateListener(this);
        mediaplayer.setOnCompletionListener(this);
        mediaplayer.setScreenOnWhilePlaying(true);
    }

    //set the format of the video (possible values are: FULLSCREEN_FIT , FULLSCREEN_STRETCHED and FULLSCREEN_CROPPED)
    private boolean changeDisplayMode(videoDisplay display) {
        // A null display asks for the next mode in the cycle FIT, STRETCHED, CROPPED, back to FIT.
        // An unknown or zero video size forces STRETCHED instead. For example, FIT asked for
        // before onVideoSizeChanged ends up as STRETCHED, native value 1. Returns false and
        // changes nothing on an unexpected mode.
        Log.d(TAG, "changeDisplayMode - new mode: " + display);

        if ((videoWidth != null) && (videoHeight != null)) {
            if ((videoWidth == 0) || (videoHeight == 0)) {
                Log.w(TAG, "!!! changeDisplayMode WARNING : video size null");
                display = videoDisplay.FULLSCREEN_STRETCHED;      //provided mode is erroneous, set to a default mode (same resolution as screen)
            }
        } else {
            Log.w(TAG, "!!! changeDisplayMode WARNING : video size unknown");
            display = videoDisplay.FULLSCREEN_STRETCHED;      //provided mode is erroneous, set to a default mode (same resolution as screen)
        }

        //cycle display modes
        if (display == null) {
            // Reached only when the size is known and non-zero; the next mode is chosen from the
            // current displayMode.
            switch (displayMode) {
                case FULLSCREEN_FIT:
                    display = videoDisplay.FULLSCREEN_STRETCHED;
                    break;
                case FULLSCREEN_STRETCHED:
                    display = videoDisplay.FULLSCREEN_CROPPED;
                    break;
                case FULLSCREEN_CROPPED:
                    display = videoDisplay.FULLSCREEN_FIT;
                    break;
                default:
                    Log.e(TAG, "!!! changeDisplayMode ERROR : unexpected video display mode : " + displayMode);
                    return false;
            }
        }

        //set native mode from display state
        int displayModeNative;
        // Maps the mode to the integer the native player takes: FIT is 0, STRETCHED is 1 and
        // CROPPED is 2.
        switch (display) {
            case FULLSCREEN_FIT:
                displayModeNative = 0;
                break;
            case FULLSCREEN_STRETCHED:
                displayModeNative = 1;
                break;
            case FULLSCREEN_CROPPED:
                displayModeNative = 2;
                break;
            default:
                Log.e(TAG, "!!! changeDisplayMode ERROR : unexpected video display mode : " + displayMode);
                return false;
        }

        //apply change
        L.ee("MODE>>" + display);
        mediaplayer.changeDisplayMode(displayModeNative);
        displayMode = display;

        //success
        return true;
    } // end changeDisplayMode


    /**
     * process a media when the Metadata Retriever is available
     */
    private void onMetadataRetrieverAvailable() {
        Log.v(TAG, "onMetadataRetrieverAvailable - start");

        if (!streamUri.getScheme().startsWith("http")) {
            // get the path of the media
            String mediaPath = streamUri.getPath().replace("file://", "");
            int mediaID = sMediaIdInc++;

            // request metadata
            mMetadataClient.process(mediaPath, mediaID, 20, 20);
        }
    } // end onMetadataRetrieverAvailable

    @Override
    public MediaPlayer getMediaPlayer() {
        return mediaplayer;
    }


    /**
     * Returns 0 when no player exists.
     */
    @Override
    public int getCurrentPosition() {
        // Like getDuration, this returns 0 when no player exists.
        return mediaplayer != null ? mediaplayer.getCurrentPosition() : 0;
    }

    /**
     * Starts at once only when a player exists and is prepared. Otherwise it sets
     * mStartWhenPrepared, and onPrepared then starts playback.
     */
    @Override
    public void start() {
        if (mediaplayer != null && mIsPrepared) {
            mediaplayer.start();
            mStartWhenPrepared = false;
        } else {
            mStartWhenPrepared = true;
        }
    }

    /**
     * Pauses only a prepared player that is playing. It always clears mStartWhenPrepared, so a
     * start saved earlier is cancelled.
     */
    @Override
    public void pause() {
        if (mediaplayer != null && mIsPrepared) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.pause();
            }
        }
        mStartWhenPrepared = false;
    }

    /**
     * Before preparation, the position is saved and replaces any earlier pending seek; onPrepared
     * applies the last value saved.
     */
    @Override
    public void seekTo(int msec) {
        if (mediaplayer != null && mIsPrepared) {
            mediaplayer.seekTo(msec);
        } else {
            mSeekWhenPrepared = msec;
        }

    }

    @Override
    public boolean isPlaying() {
        return mediaplayer != null && mediaplayer.isPlaying();
    }

    @Override
    public void stopPlayback() {
        if (mediaplayer != null) {
            mediaplayer.stop();
            mediaplayer.release();
            mediaplayer = null;
        }
    }

    @Override
    public int getDuration() {
        return mediaplayer != null ? mediaplayer.getDuration() : 0;
    }

    /**
     * Returns the last percentage stored by onBufferingUpdate, or 0 when no player exists.
     */
    @Override
    public int getBufferPercentage() {
        return mediaplayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        onPreparedListener = l;
    }

    @Override
    public void setOnBufferedListener(MediaPlayer.OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        onCompletionListener = l;
    }


    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onErrorListener = l;
    }


    @Override
    public void setOnStartPreparingListener(IviMediaPleer.OnStartPreparingListener l) {
        mOnStartPreparingListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        streamUri = Uri.parse(path);
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        bindVcas();
    }

    /**
     * The two-argument overload ignores both of its arguments.
     */
    @Override
    public void setVideoPath(String filePath, int offset) {

    }

    /**
     * Builds a VcasRegisterer with this object, the player library's device identifier and the
     * binder, then calls execute on it. Any exception thrown while setting it up is only logged.
     */
    private void bindVcas() {
        try {
            new VcasRegisterer(this, LVMediaPlayer.getUniqueIdentifier(context), binder).execute();
        } catch (Exception e) {
            L.ee(e);
        }
    }

    @Override
    public View getView() {
        return videoDisplaySurface;
    }

    /**
     * Reports whether the given message contains the fixed status marker; openVideo uses it to
     * pick which path reports an IOException.
     */
    private boolean isPlayerExpired(String string) {
        String match = "status=0x80000000";
        return string.indexOf(match) != -1;
    }

    private final IVcasBinder binder;

    private enum videoDisplay {
        FULLSCREEN_FIT,
        FULLSCREEN_STRETCHED,
        FULLSCREEN_CROPPED
    }

    /**
     * Handles events from the metadata service. what 0 means the service is available and leads to
     * a metadata request, 1 carries retrieved metadata in msg.obj, and 2 reports a failure. Other
     * codes are ignored.
     */
    private class MyMetadataRetrieverClient extends LVMediaMetadataRetrieverClient {
        private static final String TAG = "LV_MyMetadataRetrieverClient";

        public MyMetadataRetrieverClient(Context ctx) {
            super(ctx);
        }

        @Override
        public void onMetadataServiceEvent(Message msg) {
            Log.v(TAG, "onMetadataServiceEvent");
            switch (msg.what) {
                case 0:
                    onMetadataRetrieverAvailable();
                    break;

                case 1:
                    if (null != msg.obj) {
                        // The request id is in arg1, as the log line shows. The title is only
                        // logged, and nothing is kept.
                        LVMediaMetadata metadata = (LVMediaMetadata) msg.obj;
                        Log.i(TAG, "METADATA_MSG_RETRIEVED - " + msg.arg1 + " " + metadata.getMediaTitle());
                    }
                    break;

                case 2:
                    Log.i(TAG, "METADATA_MSG_FAILED - " + msg.arg1);
                    break;
            }

        }

    } // end class MyMetadataRetrieverClient
}
