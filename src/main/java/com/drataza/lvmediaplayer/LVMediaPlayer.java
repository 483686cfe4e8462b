package com.drataza.lvmediaplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.drataza.bitrate.CpuInfo;
import com.drataza.DeviceFlags;
import com.drataza.LVSurfaceView;
import com.drataza.bitrate.BitrateRecommender;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Locale;
import java.util.Map;

/**
 * Media player backed by the native player engine.
 */
public class LVMediaPlayer extends MediaPlayer
{

    public static final int DISPLAY_MODE_FIT = 0;
    public static final int DISPLAY_MODE_STRETCH = 1;
    public static final int DISPLAY_MODE_CROP = 2;

    public static final int CERTIFICATE_TYPE_PEM = 0;
    public static final int CERTIFICATE_TYPE_DER = 1;
    public static final int CERTIFICATE_TYPE_ENG = 2;

    public static final int VIDEO_EXPERIENCE_OFF          = 0;
    public static final int VIDEO_EXPERIENCE_HD           = 1;
    public static final int VIDEO_EXPERIENCE_SIDE_BY_SIDE = 2;

    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_ERROR_UNKNOWN = 1;

    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_HTTP_STREAMING = 1000;
    public static final int MEDIA_INFO_CURRENT_BITRATE = 1001;
    public static final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;
    public static final int MEDIA_INFO_TIME_SHIFT = 1003;
    public static final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;
    public static final int MEDIA_INFO_EVENT_PLAYLIST_STOP = 1005;
    public static final int MEDIA_INFO_DURATION_CHANGED = 1006;
    public static final int MEDIA_INFO_NEW_METADATA_ID3 = 1007;
    public static final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_SUBTITLE = 2000;
    public static final int MEDIA_INFO_NEW_SUBTITLE = 2001;
    public static final int MEDIA_INFO_NO_SUBTITLE = 2002;
    public static final int MEDIA_INFO_DRM = 3000;
    public static final int MEDIA_INFO_DRM_NOT_AUTHORIZED = 3001;
    public static final int MEDIA_INFO_DRM_FAIL = 3002;
    public static final int MEDIA_INFO_DRM_SERVER_NOT_REACHABLE = 3003;
    public static final int MEDIA_INFO_DRM_SILENT_ACQUISITION_BEGIN = 3004;
    public static final int MEDIA_INFO_DRM_SILENT_ACQUISITION_END = 3005;
    public static final int MEDIA_INFO_DRM_TRIGGER_LICENSE_BEGIN = 3006;
    public static final int MEDIA_INFO_DRM_TRIGGER_LICENSE_END = 3007;
    public static final int MEDIA_INFO_NETWORK = 4000;
    public static final int MEDIA_INFO_NETWORK_DOWN = 4001;
    public static final int MEDIA_INFO_NETWORK_NO_FILE = 4002;
    public static final int MEDIA_INFO_NETWORK_UP = 4003;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;
    public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;
    public static final int MEDIA_INFO_BENCHMARK                = 6000;
    public static final int MEDIA_INFO_BENCHMARK_STARTED        = 6001;
    public static final int MEDIA_INFO_BENCHMARK_DONE           = 6002;
    public static final int MEDIA_INFO_BENCHMARK_FAIL           = 6003;

    // Used for volume control
    private static AudioManager audioManager = null;
    
    /**
     * Interface definition of a callback to be invoked when a track has
     * finished preparing for playback.
     */
    public interface OnPreparedListener
    {
        void onPrepared(MediaPlayer mp);
    }
    
    private OnPreparedListener onPreparedListener;
    
    /**
     * Interface definition of a callback to be invoked when playback of a media
     * source has completed.
     */
    public interface OnCompletionListener
    {
        void onCompletion(MediaPlayer mp);
    }
    
    private OnCompletionListener onCompletionListener;
    
    /**
     * Interface definition of a callback to be invoked indicating buffering
     * status of a media resource being streamed over the network.
     */
    public interface OnBufferingUpdateListener
    {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }
    
    private OnBufferingUpdateListener onBufferingUpdateListener;
    
    /**
     * Interface definition of a callback to be invoked indicating download status of a media resource being downloaded 
     * over the network.
     */
    public interface OnDownloadUpdateListener
    {
        void onDownloadUpdate(MediaPlayer mp, int percent);
    }
    
    private OnDownloadUpdateListener onDownloadUpdateListener;
    
    /**
     * Interface definition of a callback to be invoked indicating
     * the completion of a seek operation.
     */
    public interface OnSeekCompleteListener
    {
        public void onSeekComplete(MediaPlayer mp);
    }
    
    private OnSeekCompleteListener onSeekCompleteListener;
    
    
    /**
     * Interface definition of a callback to be invoked indicating
     * the video size.
     */
    public interface OnVideoSizeChangedListener
    {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    
    /**
     * Interface definition of a callback to be invoked to communicate some
     * info/warning about the media or its playback.
     */
    public interface OnInfoListener
    {

         boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    private OnInfoListener onInfoListener;
    
    /**
     * Interface definition of a callback to be invoked when an error
     * occurred during the media playback.
     */
    public interface OnErrorListener
    {

        boolean onError(MediaPlayer mp, int what, int extra);
    }
        
    private OnErrorListener onErrorListener;
    
    /**
     * Video rendering (read by the native code)
     */
    
    private LVSurfaceView mVideoView;
    private Surface mSurface;
    /**
     * These handles are read by native code through JNI, which looks fields up by name and type.
     * Renaming or retyping them breaks the native side.
     */
    private int mNativeWindow = 0;
    private int mNativeTexture = 0;
    private int mNativeSurface = 0;
    private boolean  screenOnWhilePlaying;
    private boolean  keepAwake;
    private PowerManager.WakeLock wakeLock = null;
    
    /**
     * LVSubtitle
     */
    private int  subtitleFormat = -1;

    /**
     * Adaptation Bitrate
     */
    private int typicalBitrate = -1;
    private int maximumBitrate = -1;
    private int minimumBitrate = -1;
    private int swDeviceBitrate = -1;
    private int hwDeviceBitrate = -1;

    /**
     * VerimatrixUniqueIdentifier
     */
    private String uniqueIdentifier = null;
    private String applicationPath = null;
    private Context context = null;
    private boolean finalized = false;
    
    /**
     * Sets nothing. It is used only by the SecurityException retries in the create methods.
     */
    private LVMediaPlayer() 
    {
    }

    private void updateScreenOn() {
        if (mVideoView != null && mVideoView.getHolder() != null) {
            // The screen stays on only while both screenOnWhilePlaying and keepAwake are true and
            // a view with a holder is attached.
            mVideoView.getHolder().setKeepScreenOn(this.screenOnWhilePlaying && this.keepAwake);
        }
    }

    private static void runBenchmarkAsync(Context context)
    {
        // The unique ID is computed again for each launch rather than taken from a player
        // instance.
        PlatformInfoTask platformBenchmark = new PlatformInfoTask(context, LVMediaPlayer.getUniqueIdentifier(context),
                LVMediaPlayer.getSdkVersion());
        platformBenchmark.execute();
    }

    private void setKeepAwake(boolean aWake) {
        // When no wake mode has been set, the lock is null and only the keepAwake flag and the
        // screen-on state change.
        if (this.wakeLock != null) {
            if (aWake && !this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            }
            else if (!aWake && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
        this.keepAwake = aWake;
        updateScreenOn();
    }
    
    /**
     * Reads a video file and prepares it for playback. The given resources will
     * be used as the media source for the LVMediaPlayer
     * @param context a valid context
     * @param resid the resource to use as a media source
     * @return LVMediaPlayer if the resource can be played or null otherwise
     */
    public static LVMediaPlayer create(Context context, int resid) 
    {
        Log.i("LVMediaPlayer", "create + ctx + resID"); 
        
        LVMediaPlayer mp = null;
        try 
        {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            if (afd == null) return null;

            mp = new LVMediaPlayer(context);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            return mp;
            
        } 
        catch (IOException ex) 
        {
                // fall through
        } 
        catch (IllegalArgumentException ex) 
        {
                // fall through
        } 
        catch (IllegalStateException ex) 
        {
                // fall through
        } 
        catch (SecurityException ex) 
        {
            // The retry uses the no-argument constructor, so the player has no context, no event
            // handler and no native binding set up by native_setup.
            try 
            {
                AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
                if (afd == null) return null;
                
                mp = new LVMediaPlayer();
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                return mp;
            } 
            catch (IOException ex2) 
            {
                // fall through
            } 
            catch (IllegalArgumentException ex2) 
            {
                // fall through
            } 
            catch (IllegalStateException ex2) 
            {
                // fall through
            }
            catch (SecurityException ex2) 
            {
                // fall through
            }
        }
        
        // Reached after any failure other than a successful retry. The partly built player is
        // released before null is returned.
        if (mp != null) mp.release();
        return null;
        
    }

    /**
     * Reads the media at the given URI and prepares it for playback.
     * @param context a valid context
     * @param uri the URI to use
     * @return LVMediaPlayer if the resource can be played or null otherwise
     */
    public static LVMediaPlayer create(Context context, Uri uri) 
    {
        Log.i("LVMediaPlayer", "create + ctx + uri"); 
        return create(context, uri, (LVSurfaceView) null);
    }
      
    /**
     * Reads the media at the given URI and prepares it for playback
     * into the given video view.
     * @param context a valid context
     * @param uri the URI to use
     * @param videoView the view to render the video into, or null
     * @return LVMediaPlayer if the resource can be played or null otherwise
     */
    
    public static LVMediaPlayer create(Context context, Uri uri, LVSurfaceView videoView)
    {
        // Before any player is built, this assigns the static audioManager shared by all
        // instances, taken from the application context. It is the only assignment, so setVolume
        // does nothing on any player until this overload has run once.
        Log.i("LVMediaPlayer", "create + ctx + uri + surfaceholder"); 
        
        LVMediaPlayer mp = null ;

        // Initialize audioManager for volume control
        audioManager = (AudioManager) context.getApplicationContext().getSystemService( Context.AUDIO_SERVICE );
        
        try 
        {
            mp = new LVMediaPlayer(context);
            mp.setDataSource(context, uri);
            
            if (videoView != null) 
            {
                mp.setVideoView(videoView);
            }                
            
            mp.prepare();
            return mp;
        } 
        catch (IOException ex) 
        {
            // fall through
        } 
        catch (IllegalArgumentException ex) 
        {
            // fall through
        } 
        catch (IllegalStateException ex) 
        {
            // fall through
        } 
        catch (SecurityException ex) 
        {
            try
            {
                mp = new LVMediaPlayer();
                mp.setDataSource(context, uri);
                if (videoView != null) 
                {
                    mp.setVideoView(videoView);
                }
                mp.prepare();
                return mp;
            }
            catch (IOException ex2) 
            {
                // fall through
            } 
            catch (IllegalArgumentException ex2) 
            {
                // fall through
            } 
            catch (IllegalStateException ex2) 
            {
                // fall through
            }
            catch (SecurityException ex2) 
            {
                // fall through
            }
        }
        
        if (mp != null) mp.release();
        return null;       
    }
    
    /**
     * Get the Sdk version
     * @return The Sdk version as a String or null if an error occured
     */
    
    public static String getSdkVersion() 
    {
        String sdkVersion = _getSdkVersion();
        // A null version from the native side is returned as null, without trimming.
        return sdkVersion != null ? sdkVersion.trim() : sdkVersion;
    }
    
    /**
     * Returns an unique identifier of the device
     * 
     * @param context 
     * @return String unique identifier, padded to 28 characters when shorter
     */
    
    public static String getUniqueIdentifier(Context context) 
    {
        
        // Sources are tried in order: the telephony device ID, then ANDROID_ID on API 9 and up,
        // then the Wi-Fi MAC address. Each later source is consulted only while the ID is still
        // null.
        String uniqueID = null;
        final int MAX_SIZE = 28;
        
        // Querying IMEI
        TelephonyManager tm = null;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission, and the platform
        // throws SecurityException without it.
        try
        {
            uniqueID = tm.getDeviceId();
        }
        catch (SecurityException e)
        {
            uniqueID = null;
        }
        if (uniqueID != null)
        {
            String msg = "uniqueID = " + uniqueID;
        }
        
        // Querying AndroidID
        if ((uniqueID == null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD))
        {
            uniqueID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            if (uniqueID != null)
            {
                String msg = "uniqueID = " + uniqueID;
            }
        }
        
        // Querying Wifi Mac Address
        if (uniqueID == null)
        {
            // The MAC address is used only when Wi-Fi is both connected and enabled at the moment
            // of the call.
            ConnectivityManager connManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean wifiAvailable = (connManager == null ? false : (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED));
            if (wifiAvailable)
            {
    
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager.isWifiEnabled())
                {
                    uniqueID = wifiManager.getConnectionInfo().getMacAddress();
                    if (uniqueID != null)
                    {
                        String msg = "uniqueID = " + uniqueID;
                    }
                }
            }
        }
    
        // Force to "proper" size
        if (uniqueID != null)
        {
            // A short ID gets the 10-character prefix "XYZ_SW_ID_" plus enough zeros to reach 28
            // characters. For example, a 16-character ID gives 10 + 16 = 26, so 2 zeros are added
            // and the result is "XYZ_SW_ID_00" + ID (28 chars). IDs of 18 or more characters are
            // returned unchanged, with no prefix.
            if ("XYZ_SW_ID_".length() + uniqueID.length() < MAX_SIZE)
            {
                String prefix = "XYZ_SW_ID_";
                int size = MAX_SIZE - ("XYZ_SW_ID_".length() + uniqueID.length());
                for (int i=0; i < size; i++)
                {
                       prefix = prefix + "0";
                }
                uniqueID = prefix + uniqueID;
                String msg = MAX_SIZE + " characters uniqueID = " + uniqueID;
            }
        }
        
        if (uniqueID == null)
        {
            Log.w("LVMediaPlayer", "Cannot generate Unique ID, try turning on Wifi");
            // This fallback is returned as is, without padding, and every device without a usable
            // source gets the same value.
            uniqueID = "XYZ_SW_ID_not_set";
        }
        
        return uniqueID;
    }
    
    /**
     * Inner class, so a pending task keeps the player reachable until onPostExecute has run.
     */
    private final class BenchmarkTask extends AsyncTask<Void, Void, Object> 
    {
        
        private Context context = null;
        
        public BenchmarkTask(Context context) 
        {
            this.context = context;
        }

        @Override
        protected final Object doInBackground(Void... v) 
        {
            // The message type 200 is the one handleMessage sends to onInfo, so this reaches the
            // info listener as what=MEDIA_INFO_BENCHMARK (6000) and
            // extra=MEDIA_INFO_BENCHMARK_STARTED (6001). It is sent from the worker thread and
            // delivered on the handler's looper.
            eventHandler.sendMessage(Message.obtain(eventHandler, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
            return (Boolean) runPlatformBenchmark(this.context, false);
        }

        @Override
        protected final void onPostExecute(Object result) 
        {    
            if ((Boolean)result == true)
            {
                eventHandler.sendMessage(Message.obtain(eventHandler, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_DONE));
            }
            else
            {
                eventHandler.sendMessage(Message.obtain(eventHandler, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_FAIL));
            }
            // onPostExecute runs on the main thread once the benchmark has finished, whether it
            // passed or failed. The native async prepare is skipped when release() or finalize()
            // has set finalized in the meantime.
            if (!LVMediaPlayer.this.finalized) _prepareAsync();
        }      
    }
    
    //--------------------------
    // Getters and Setters
    //--------------------------

    private native void setDataSource_2(String path, Map<String, String> headers)
    throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Checks if it is possible to enable the HD Video Experience mode
     * 
     * @exception IllegalStateException if the internal player engine is in wrong state
     * @exception UnsupportedOperationException if the requested operation is unsupported 
     */
    public boolean canVideoExperienceBeEnabled() throws IllegalStateException,UnsupportedOperationException 
    {
        return _canVideoExperienceBeEnabled();
    }

    private native boolean _canVideoExperienceBeEnabled() throws IllegalStateException,UnsupportedOperationException;
    
    /**
     * Sets the display mode of the video
     * 
     * @param displayMode one of the DISPLAY_MODE_xxx values
     */
    public void changeDisplayMode(int displayMode) 
    {
        _changeDisplayMode(displayMode);
    }
    private native void _changeDisplayMode(int displayMode);
    
    
    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */
    public int[] changeDisplayMode(DisplayArea area, int width, int height) throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
        
    }
    
    
    /**
     * Closes the subtitle file.
     * 
     * @see LVMediaPlayer#openSubtitleFile(String path)
     * @exception IllegalStateException if the internal player engine is in wrong state
     */
    public void closeSubtitleFile()
    throws IllegalStateException 
    {
        _closeSubtitleFile();
    }
    private native void _closeSubtitleFile()
    throws IllegalStateException;
    
    /**
     * Decodes the given frame
     * 
     * @exception IllegalStateException if the internal player engine is in wrong state
     */
    public native int decodeFrame( int frame)
    throws IllegalStateException;
    
   
    @Override
    protected void finalize() 
    {
        // finalized is set first, so a BenchmarkTask finishing later does not start a prepare.
        finalized = true;
        native_finalize();
        super.finalize();
    }    
    
    /**
     * Forces or disables the multi thread decoding of the video stream
     * 
     * @param enable true to force a multi thread decoding of video data,
     *        false to disable this
     */
    public native void forceMultithreadDecoding(boolean enable);
    
    
    
    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */    
    public Stereo3D get3DStatus() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * When Playing
     * this synchronously retrieves the audio tracks.
     * 
     * @return an array of {@link com.drataza.lvmediaplayer.LVAudioTrack LVAudioTrack}
     */
    
    public LVAudioTrack[] getAudioTracks ()
    {
        // The cast succeeds only if the native code creates the array with component type
        // LVAudioTrack. A plain Object[] throws ClassCastException even when every element is a
        // track. The same applies to getSubtitleTracks.
        return (LVAudioTrack[]) _getAudioTracks();
    }
    
    private native Object[] _getAudioTracks()
    throws IllegalStateException;

    @Override
    public native int getCurrentPosition();

    @Override
    public native int getDuration();

    /**
     * When Playing
     * this synchronously retrieves the subtitle tracks.
     * 
     * @return an array of {@link com.drataza.lvmediaplayer.LVSubtitleTrack LVSubtitleTrack}
     */
    
    public LVSubtitleTrack[] getSubtitleTracks ()
    {
        return (LVSubtitleTrack[]) _getSubtitleTracks();
    }
    private native Object[] _getSubtitleTracks()
    throws IllegalStateException,UnsupportedOperationException;
    
    //--------------------------
    // Playback control
    //--------------------------

    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */
    public String getDRMDeregistrationCode() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * After the video has been prepared
     * returns an object containing the DRM file informations.
     * 
     * @return the DRM informations, or null if they could not be retrieved
     * 
     * @exception IllegalStateException if the internal player engine is in wrong state
     * 
     */
    
    public DRMInfos getDRMInfos() throws IllegalStateException 
    {
        // The native call fills this placeholder object in place. Null is returned when the native
        // call reports failure.
        DRMInfos infos = new DRMInfos(false,false,true,false,0,0L,0,0,false,null,null,null,null,null);
        boolean ok = _getDRMInfos(infos);
        if (ok) return infos;
        else return null;
    }
    private native boolean _getDRMInfos(Object drmInfos);
    
    /**
     * When the video has been prepared
     * gets the DRM license acquisition URL 
     * 
     * @return The DRM LAURL
     */
    public String getDRMLicenseAcquisitionURL() throws UnsupportedEncodingException
    {
        // The bytes are decoded as UTF-8, then surrounding whitespace and all carriage returns are
        // removed. The provisioning URL below is treated the same way.
        String url = new String(_getDRMLicenseAcquisitionURL() , "UTF-8"); 
        if (url != null) url = url.trim().replace("\r", "");
        return url;
    }
    
    private native byte[] _getDRMLicenseAcquisitionURL()
    throws IllegalStateException;
   
    /**
     * When the video has been prepared
     * gets the DRM provisionning URL 
     * 
     * @return The DRM provisionning URL
     */
    public String getDRMProvisionningURL() throws UnsupportedEncodingException
    {
        String url = new String(_getDRMProvisionningURL() , "UTF-8"); 
        if (url != null) url = url.trim().replace("\r", "");
        return url;
    }
    
    private native byte[] _getDRMProvisionningURL()
    throws IllegalStateException;
    
    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */
    
    public String getDRMRegistrationCode() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
    }
 
    public Bitmap getFrameAt(int frameId) 
    {
                
        Bitmap bitmap = null;
        ShortBuffer buffer = null;
        
        int width = native_getVideoWidth();       
        int height = native_getVideoHeight(); 
       
        // A width or height of 0 or less returns null without asking for a frame.
        if (width > 0 && height > 0) 
        {         
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            // RGB_565 uses 2 bytes per pixel. For example, 640x360 needs 640*360*2 = 460800 bytes
            // (230400 shorts). The buffer is direct so that native code can write into its memory.
            buffer = ByteBuffer.allocateDirect(width * height * 2).asShortBuffer();
            buffer.position(0);
            native_getFrameAt(buffer, width, height, frameId);
            // Rewound so copyPixelsFromBuffer starts at the first pixel, since the copy reads from
            // the buffer's current position.
            buffer.position(0);                    
            bitmap.copyPixelsFromBuffer(buffer);
        }
        else 
        { 
            Log.i("LVMediaPlayer", "getFrameAt: video width and/or height is null");
        }

        return bitmap;           
    }
    
    private native void native_getFrameAt(Buffer buffer, int width, int height, int frameId)
    throws IllegalStateException; 
    
    /**
     * After the video has been prepared
     * (used when the media is a HTTP Streaming one):
     * gets the current alternate quality bitrate
     * 
     * @return The currently alternate quality bitrate
     * 
     */
    
    public int getHttpStreamingAlternateBitrate()
    {
        return _getHttpStreamingAlternateBitrate();
    }
    private native int _getHttpStreamingAlternateBitrate();
    
    /**
     * After the video has been prepared
     * (used when the media is a HTTP Streaming one):
     * gets the current bitrate
     * 
     * @return The currently used quality bitrate
     * 
     */    
    
    public int getHttpStreamingCurrentBitrate()
    {
        return _getHttpStreamingCurrentBitrate();
    }
    private native int _getHttpStreamingCurrentBitrate();
    
    /**
     * Gets the metadata ID3 buffer of a HTTP Streaming media
     * 
     * @return a direct buffer holding the metadata, or null if there is none
     * 
     */
    
    public ByteBuffer getHttpStreamingMetadataId3() throws IllegalStateException
    {
        ByteBuffer id3Buffer = null;
        // The size is queried first and the buffer is sized to match. A size of 0 or less returns
        // null without a second native call.
        int id3Size = _getHttpStreamingMetadataId3Size();
        if (id3Size > 0) 
        {
            id3Buffer = ByteBuffer.allocateDirect(id3Size);
            if (id3Buffer != null)
            {
                _getHttpStreamingMetadataId3(id3Buffer, id3Size);
            }
        }
        return id3Buffer;
    }
    private native int  _getHttpStreamingMetadataId3Size() throws IllegalStateException;
    private native void _getHttpStreamingMetadataId3(Buffer buffer, int size) throws IllegalStateException;
    
    /**
     * Gets the HTTP Streaming time shift range (min and max).
     * 
     * @return always {0, 0}
     * 
     */
    
    public int[] getHttpStreamingTimeShift()
    {
        // Index 0 holds the minimum and index 1 the maximum. Both are always 0.
        int[] timeShift = new int[2];
        timeShift[1] = 0;
        timeShift[0] = 0;
        return timeShift;
    }
    private native int[] _getHttpStreamingTimeShift();
    
    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */    
    
    public MediaInfo getMediaInfo() throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * After the video has been prepared
     * returns the current subtitle, decoded with the charset matching its format.
     * 
     * @return A LVSubtitle object
     * 
     */        
    
    
    public LVSubtitle getSubtitle() throws UnsupportedEncodingException
    {
        // The placeholder text is overwritten by the setText calls below.
        LVSubtitle subtitle = new LVSubtitle(" --- TEST new LVSubtitle ---");
        _getSubtitle(subtitle);
        // The format reported by the native side is kept in subtitleFormat until the next
        // getSubtitle or openSubtitleFile.
        subtitleFormat = subtitle.getFormat();
        boolean useSubtitleCharset = true;
        switch (subtitleFormat)
        {
            // Formats 0 and 1 are decoded with subtitleCharset, which setSubtitleTrack or
            // openSubtitleFile chose.
            case 0:
            case 1:
                // Fall back to Cp1252 when the text is not valid UTF-8
                if (subtitleCharset.equals("UTF-8")
                        && new String(subtitle.getRAWText(), "UTF-8").getBytes().length != subtitle.getRAWText().length)
                {
                    // Invalid UTF-8 bytes decode to U+FFFD. That re-encodes with the platform
                    // default charset (UTF-8 on Android) to 3 bytes, so a lone byte 0xE9 (1 byte)
                    // comes back as 3 bytes and the text is decoded as Cp1252 instead.
                    useSubtitleCharset = false;
                }
                
                if (useSubtitleCharset == true) 
                {
                    subtitle.setText(subtitle.getRAWText(), subtitleCharset);
                }
                else 
                {
                    subtitle.setText(subtitle.getRAWText(), "Cp1252");
                }
                break;
            case 2:
                subtitle.setText(subtitle.getRAWText(), "UTF-8");
                break;
            case 3:
                subtitle.setText(subtitle.getRAWText(), "UTF-16LE");
                break;
            default:
                subtitle.setText(subtitle.getRAWText(), "unicode");
                break;
            
        }
        
        String str = "--- getSubtitle() : str=" + subtitle.getText();
        return subtitle;
    }
    private native boolean _getSubtitle(Object subtitle)
    throws IllegalStateException;
    
    /**
     * Get the current configuration used in the HD Video Experience
     * 
     * @return the value of the configuration used
     * 
     * @exception IllegalStateException if the internal player engine is in wrong state
     * @exception UnsupportedOperationException if the requested operation is unsupported 
     */
    public int getVideoExperienceMode() throws IllegalStateException,UnsupportedOperationException 
    {
        return _getVideoExperienceMode();
    }
    private native int _getVideoExperienceMode() throws IllegalStateException,UnsupportedOperationException;

    private native boolean _isVideoExperienceAutomaticMode() throws IllegalStateException,UnsupportedOperationException;

    private native void _setVideoExperienceConfig(int config) throws UnsupportedOperationException;

    @Override
    public int getVideoHeight() 
    {
        return native_getVideoHeight();
    }
    @Override
    public int getVideoWidth() 
    {
        return native_getVideoWidth();
    }
    
    public native boolean isHWCodecsEnabled();
    
    /**
     * After the video has been prepared
     * (used when the media is a HTTP Streaming one):
     * asks if this is HTTP with only alternate audio 
     * 
     * @return TRUE if this is HTTP with only alternate audio
     * 
     */
    
    public boolean isHttpStreamingAlternateAudioOnly()
    {
        return _isHttpStreamingAlternateAudioOnly();
    }
    private native boolean _isHttpStreamingAlternateAudioOnly();
    
    /**
     * Asks if looping is set
     * @return true if looping, false otherwise
     */
    @Override
    public native boolean isLooping();

    /**
     * Asks if current media is playing
     * @return true if playing, false otherwise
     */
    @Override
    public native boolean isPlaying();    
    
    /**
     * Opens a subtitle file and selects the first subtitle track of type 1, if any.
     * 
     * @param path The path of the subtitle file to be opened
     * 
     * @see LVMediaPlayer#closeSubtitleFile()
     * @exception IllegalStateException if the internal player engine is in wrong state
     * @exception IOException requested file is unreachable or does not exist
     */    
    public void openSubtitleFile(String path)
    throws IllegalStateException, IOException
            
    {
        // The format and charset are reset only after the native open succeeds. If it throws, the
        // previous subtitle state is left as it was.
        _openSubtitleFile(path);
        
        // default charset setting
        subtitleFormat = -1;
        subtitleCharset = defaultCharset;
        // automatic subtitle track selection
        LVSubtitleTrack[] subTracks = getSubtitleTracks();
        if (subTracks != null && subTracks.length > 0)
        {
            for (int i = 0; i < subTracks.length; ++i)
            {
                // Only the first track of type 1 is selected. Tracks of other types are never
                // chosen automatically.
                if (1 == subTracks[i].getSubtitleType())
                {
                    setSubtitleTrack(subTracks[i].getName(), 1);
                    break;
                }
            }
        }
    }
    private native void _openSubtitleFile(String path)
    throws IllegalStateException, IOException;
    
    @Override
    public void pause() throws IllegalStateException
    {
        setKeepAwake(false);
        _pause();
    }
    private native void _pause()
    throws IllegalStateException;
    
    //--------------------------
    // Initialization
    //--------------------------          

    /**
     * Runs the platform benchmark first when it is not up to date.
     * 
     * @throws IllegalStateException
     * @throws IOException 
     */   
    @Override
    public void prepare() throws IOException, IllegalStateException 
    {
        // When a context is set, the platform info task starts on every prepare, whatever the
        // benchmark state. When the stored benchmark stamp is stale, the benchmark runs
        // synchronously on the calling thread before the native prepare. _prepare runs even when
        // the benchmark fails.
        if (this.context != null) runBenchmarkAsync(this.context);
        if (this.context != null && isPlatformBenchmarkUpToDate(this.context) == false)
        {
            // These info events are only queued here. A caller that is itself on the handler's
            // looper sees STARTED and DONE/FAIL after prepare() has returned.
            eventHandler.sendMessage(Message.obtain(eventHandler, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
            if (true == LVMediaPlayer.runPlatformBenchmark(this.context, false))
            {
                eventHandler.sendMessage(Message.obtain(eventHandler, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_DONE));
            }
            else
            {
                eventHandler.sendMessage(Message.obtain(eventHandler, MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_FAIL));
            }
        }
        _prepare();
    }
    private native void _prepare()
    throws IOException, IllegalStateException;

    /**    
     * @see LVMediaPlayer#prepare()
     * @throws IllegalStateException
     */
    @Override
    public void prepareAsync() throws IllegalStateException 
    {       
        // Asynchronous variant. With a stale stamp the benchmark runs in a BenchmarkTask, and that
        // task's onPostExecute starts _prepareAsync. Otherwise the native async prepare starts at
        // once. Either way this method returns before preparation finishes.
        if (this.context != null) runBenchmarkAsync(this.context);
        if (this.context != null && isPlatformBenchmarkUpToDate(this.context) == false)
        {
            BenchmarkTask platformBenchmark = new BenchmarkTask(this.context);
            platformBenchmark.execute();
        }
        else
        {
            _prepareAsync();
        }
    }
    private native void _prepareAsync()
    throws IllegalStateException;
 
    /**
     * Releases resources associated with this LVMediaPlayer object.
     * @see LVMediaPlayer#start()
     */
    @Override
    public void release() 
    {
    	// setKeepAwake(false) clears keep-screen-on while mVideoView is still set. Once the view
    	// reference is cleared below, updateScreenOn can no longer reach the holder.
    	setKeepAwake(false);
        updateScreenOn();
        // Free native resources
        onPreparedListener = null;
        // With the listeners cleared, messages still queued in eventHandler find null listeners
        // and do nothing. Wake-lock changes from completion or error events can still happen.
        onBufferingUpdateListener = null;
        onDownloadUpdateListener = null;
        onCompletionListener = null;
        onSeekCompleteListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onVideoSizeChangedListener = null;
        mVideoView = null;
        
        // Setting finalized before _release stops a pending BenchmarkTask from starting
        // _prepareAsync on the released engine.
        this.finalized = true;
        _release();
    }
    private native void _release();

    /**
     * Resets the LVMediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    @Override
    public void reset()
    {
    	setKeepAwake(false);
        // currentAudioTrack is cleared so that setAudioTrack with the previous name is not skipped
        // as "already set" after the reset.
        currentAudioTrack = null;
        _reset();
        // Queued events of the previous source, including benchmark info events, are removed after
        // the native reset so they never reach listeners for the next source.
        eventHandler.removeCallbacksAndMessages(null);  
        // The values the constructor sent to the native engine are sent again here from the stored
        // fields: application path, unique ID, HW codec library name, multi-thread setting and
        // bitrate adaptation.
        if (applicationPath != null) 
        {
            _setApplicationPath(applicationPath);
        }
        if (uniqueIdentifier != null) 
        {
            setUniqueIdentifier(uniqueIdentifier);
        }
        
        // setup hw codec libName
        _setHwCodecsLibraryName("lib" + DeviceFlags.getLibraryName() + ".so") ;
        
        // disable multi threaded video decoding when not supported
        if (CpuInfo.isMultiCore() == false) forceMultithreadDecoding(false);
        // The null context reaches the recommender only when a cached device bitrate is still
        // negative. A positive recommendation replaces any maximum set earlier through
        // setHttpStreamingMaximumBitrate.
        configureAdaptation(null);
    }
    private native void _reset();

    /**
     * Sets the speed of playback
     * @param speed the playback speed
     */
    public void setPlaybackSpeed(String speed)
    {
        String msg = "setPlaybackSpeed: " + speed;
    
        native_setPlaybackSpeed(speed);
    }
     
    private final native void native_setPlaybackSpeed(String speed);
    
    
    //--------------------------
    // Playback control
    //--------------------------
    
    @Override
    public native void seekTo(int msec) throws IllegalStateException;

    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */      

    public void set3DDepth(int depth)  throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     * 
     * @exception UnsupportedOperationException always
     */      

    public void set3DFormat(Stereo3D stereo3D) throws UnsupportedOperationException 
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Set the audio stream type for this MediaPlayer. See {@link AudioManager}
     * for a list of stream types.
     * 
     * @param streamType the audio stream type
     */
    @Override
    public native void setAudioStreamType(int streamType);

    /**
     * Sets the audio track to play.
     * 
     * @param track the track to set.
     * 
     * @return 0 on success, otherwise an error code (-1 when the track is null or already set)
     */
    
    public int setAudioTrack(String track)
    {
        int error = -1;
        final String METHOD = "LVMediaPlayer::setAudioTrack ";
        
        String msg = METHOD + "START, trackName = " + track;
        
        // Returns -1 without a native call for a null name or the current track. currentAudioTrack
        // changes only when the native call returns 0.
        if (track == null || track.equals(currentAudioTrack))
        { 
            return error;
        }
        
        error = _setAudioTrack(track);
        if (error == 0)
        { 
            currentAudioTrack = track;
            msg = METHOD + "mCurrentAudioTrack=" + currentAudioTrack;
        }

        msg = METHOD + "END, " + "errorCode=" + error;
        return error;
    }
    private native int _setAudioTrack(String track)
    throws IllegalStateException,UnsupportedOperationException;
    
    public void setCookie(String cookie) 
    {
        _setCookie(cookie);
    }

    private native void _setCookie(String cookie);
    
    /**
     * Sets the Custom Data to use for DRM
     *
     * @param customData the Custom Data to set.
     */      
    public void setDRMCustomData(String customData)                       
    {
        _setDRMCustomData(customData);
    }
    private native void _setDRMCustomData(String customData)
    throws IllegalStateException;
    
    
    /**
     * Sets the DRM license acquisition URL.
     * 
     * @param url the DRM url.
     */    
    public void setDRMLicenseAcquisitionURL (String url)
    {
        _setDRMLicenseAcquisitionURL(url);
    }
    private native void _setDRMLicenseAcquisitionURL(String url)
    throws IllegalStateException;
    
    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     *
     * @param path the path of the file, or the http/rtsp URL of the stream.
     */
    @Override
    public native void setDataSource(String path) throws IOException,IllegalArgumentException, IllegalStateException;    
    
    /**
     * Sets the content URI as the data source.
     *
     * @param context the Application context
     * @param uri the Uri the from which to get the datasource
     */
    @Override
    public void setDataSource(Context context, Uri uri)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException 
    {
        setDataSource(context, uri, null);
    }

    /**
     * Sets the content URI as the data source.
     * File URIs are played by path, non-HTTP URIs through the content resolver,
     * and everything else by URL.
     *
     * @param context the Application context
     * @param uri the Uri the from which to get the datasource
     * @param headers not used
     * @throws IOException
     * @throws IllegalArgumentException
     * @throws SecurityException if the operation is disallowed
     * @throws IllegalStateException on a wrong internal player state
     * 
     */
    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
    throws IOException, IllegalArgumentException, SecurityException, IllegalStateException 
    {
        String scheme = uri.getScheme();
        // A URI with no scheme or the "file" scheme is played by its path.
        if(scheme == null || scheme.equals("file")) 
        {
            setDataSource(uri.getPath());
            return;

        }else if (!scheme.equals("http"))
        {
            // Non HTTP data source
            AssetFileDescriptor fd = null;
            // Any scheme other than "http", including "https", goes through the content resolver
            // first.
            try 
            {
                ContentResolver resolver = context.getContentResolver();
                fd = resolver.openAssetFileDescriptor(uri, "r");

                if (fd == null)
                {
                    // A null descriptor returns without setting any data source.
                    return;
                }
                // A negative declared length means the length is unknown, so the whole descriptor
                // is played.
                if (fd.getDeclaredLength() < 0) 
                {
                    setDataSource(fd.getFileDescriptor());
                }
                else
                {
                    setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getDeclaredLength());
                }
                return;

            } catch(SecurityException ex) 
            {
                // A resolver failure is only logged. Control then leaves the try, and the URI
                // string is handed to the native engine as a URL.
                ex.printStackTrace();
            } catch(IOException ex) 
            {
                ex.printStackTrace();
            } 
            finally
            {
                // Runs on every exit from the try, including the early returns, so the descriptor
                // is closed right after the native call.
                if (fd != null)
                {
                    fd.close();
                }
            }
        }

        // Normal HTTP data source
        setDataSource(uri.toString());
    }     
    
    /**
     * Sets the data source (FileDescriptor) to use.
     * 
     * @param fd the FileDescriptor for the file you want to play
     * @param offset the offset into the file where the data to be played
     *            starts, in bytes
     * @param length the length in bytes of the data to be played
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    @Override
    public native void setDataSource(FileDescriptor fd, long offset, long length)
            throws IOException, IllegalArgumentException, IllegalStateException;
    
    
    /**
     * Sets the data source (FileDescriptor) to use.
     * 
     * @param fd the FileDescriptor for the file you want to play
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    @Override
    public void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // intentionally less than LONG_MAX
        setDataSource(fd, 0, 0x07ffffffffffffffL);
    }
    
    /**
     * Sets the HTTP user and password needed for HTTP authentication.
     * 
     * @param user the HTTP authentication name 
     * @param pass the HTTP authentication password
     */    
    public void setHttpAuthentication(String user, String pass)
    {
        _setHttpAuthentication(user, pass);
    }
    
    private native void _setHttpAuthentication(String user, String pass)
    throws IllegalStateException;
    
    /**
     * Sets the custom HTTP header to append to each HTTP requests.
     *    
     * @param header the HTTP header line to append
     * 
     * @see LVMediaPlayer#setDataSource(String)
     */      
    public void setHttpCustomHeader(String header) 
    {
        _setHttpCustomHeader(header);
    }

    private native void _setHttpCustomHeader(String header)
    throws IllegalStateException;
 
    /**
     * Enables or disables the HTTP Streaming event playlist mode
     * 
     * @param flag true to enable
     * 
     * @exception IllegalStateException if the internal player engine is in wrong state
     */      
    public native void setHttpStreamingEventPlaylistEnabled(boolean flag)
    throws IllegalStateException;
   
    /**
     * Limits the maximum http streaming bitrate in bits per second
     * 
     * @param bitrate the bitrate in bits per second
     */      
    public void setHttpStreamingMaximumBitrate(int bitrate)
    {
        // Each bitrate setter sends all the limits again through applyBitrateLimits, so the order
        // in which they are set does not change the final clamp.
        this.maximumBitrate = bitrate;
        applyBitrateLimits();
    }
    
    /**
     * Enables or disables the HTTP Streaming ID3 metadata notifications
     * 
     * @param flag true to enable
     *  
     * @exception IllegalStateException if the internal player engine is in wrong state
     */      
    public native void setHttpStreamingMetadataId3Enabled(boolean flag)
    throws IllegalStateException;
    
    /**
     * Limits the minimum http streaming bitrate in bits per second
     *  
     * @param bitrate the bitrate in bits per second
     */          
    public void setHttpStreamingMinimumBitrate(int bitrate)
    {
        this.minimumBitrate = bitrate;
        applyBitrateLimits();
    }
    
    /**
     * Sets the HTTP Streaming starting bitrate in bits per second.
     * 
     * @param bitrate the bitrate in bits per second
     */      
    public void setHttpStreamingTypicalBitrate(int bitrate)
    {
        this.typicalBitrate = bitrate;
        applyBitrateLimits();
    }
    
    /**
     * Sets the looping value.
     * @param looping the value
     */
    @Override
    public native void setLooping(boolean looping);
    
    protected void setNetworkEmulator(int model) 
    {
        _setNetworkEmulator(model);
    }
    private native void _setNetworkEmulator(int model);

    /**
     * Register a callback to be invoked when the buffering status is updated.
     * 
     * @param listener the callback that will be run
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
    	this.onBufferingUpdateListener = listener;
    }
    
    
    /**
     * Register a callback to be invoked when the playback has completed.
     * 
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener)
    {
    	this.onCompletionListener = listener;
    }
    
    /**
     * Register a callback to be invoked when the media source is being downloaded.
     * 
     * @param listener the callback that will be run
     */
    public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener)
    {
    	this.onDownloadUpdateListener = listener;
    }
    
    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     * 
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener)
    {
    	this.onErrorListener = listener;
    }
    
    /**
     * Register a callback to be invoked when an asynchronous informations
     * has happened during an asynchronous operation.
     * 
     * @param listener the callback that will be run
     */
    public void setOnInfoListener(OnInfoListener listener)
    {
    	this.onInfoListener = listener;
    }
    
    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     * 
     * @param listener the callback that will be run
     */
    public void setOnPreparedListener(OnPreparedListener listener)
    {
    	this.onPreparedListener = listener;
    }
    
    /**
     * Register a callback to be invoked when a seek operation has been
     * completed.
     * 
     * @param listener the callback that will be run
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
    	this.onSeekCompleteListener = listener;
    }
    
    /**
     * Register a callback to be invoked when the video size has changed.
     * 
     * @param listener the callback that will be run
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        this.onVideoSizeChangedListener = listener;
    }
    
    /**
     * Sets the proxy port
     * 
     * @param port the proxy port
     */
    public void setProxyPort(int port) 
    {
        _setProxyPort(port);
    }
    private native void _setProxyPort(int port);
    
    
    /**
     * Sets the proxy type
     * 
     * @param type the proxy type
     */
    public void setProxyType(int type) 
    {
        _setProxyType(type);
    }
    private native void _setProxyType(int type);
    
    /**
     * Sets the proxy url
     * 
     * @param url the proxy url
     */
    public void setProxyUrl(String url)
    {
        _setProxyUrl(url);
    }
    private native void _setProxyUrl(String url);
    
    
    /**
     * Set CA certificate to use with https.
     *  
     * @param certPath the CA certificate path
     * @param certType one of the available CERTIFICATE_TYPE_xxx corresponding to the previous path
     */      
    public void setSSLCACert(String certPath, int certType)
    {
        _setSSLCACert(certPath, certType);
    }
    private native void _setSSLCACert(String certPath, int certType)
    throws IllegalStateException;
    
    /**
     * Set client certificate to use with https
     *  
     * @param certPath the client certificate path
     * @param certType one of the available CERTIFICATE_TYPE_xxx corresponding to the previous certificate path
     * @param keyPath the client key path
     * @param keyType one of the available CERTIFICATE_TYPE_xxx corresponding to the previous key path
     */      
    public void setSSLClientCert(String certPath, int certType,
    						     String keyPath, int keyType)
    {
        _setSSLClientCert(certPath, certType, keyPath, keyType);
    }
    private native void _setSSLClientCert(String certPath, int certType,
            String keyPath, int keyType)
    throws IllegalStateException;
    
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) 
    {
        // Keep-screen-on is recomputed only when the flag actually changes.
        if (this.screenOnWhilePlaying != screenOn) 
        {
            this.screenOnWhilePlaying = screenOn;
            updateScreenOn();
        }
    }
    
    
    /**
     * Sets the current subtitle track and picks the charset used to decode it.
     * 
     * @param track the track to set.
     * @param type the subtitle track type
     * @return 0 on success, otherwise an error code
     */
    
    public int setSubtitleTrack(String track,int type)
    {
        int ret = _setSubtitleTrack(track,type);
        
        if (ret == 0)
        {
            // The charset changes only when the native call returns 0. Type 1 picks by language
            // tag, type 2 uses UTF-16LE, type 3 uses UTF-8, and any other type uses Cp1252.
            if (type == 1)
            {
                // default charset
                subtitleCharset = defaultCharset;
                
                if (track != null)
                {         
                    // charset from the track language
                    for (int i = 0; i < languageTags.length; ++i)
                    {
                        // Both sides are lowercased with the same locale and the first match wins.
                        // A name matching no tag keeps defaultCharset.
                        if (languageTags[i].toLowerCase(Locale.getDefault()).equals(track.toLowerCase(Locale.getDefault())))
                        {
                            subtitleCharset = languageCharsets[i];
                            break;
                        }
                    }
                }
            }
            else if (type == 2)
            {
                // charset
                subtitleCharset = utf16Charset;
            }
            else if (type == 3)
            {
                // charset
                subtitleCharset = utf8Charset;
            }
            else
            {
                // default charset
                subtitleCharset = defaultCharset;
            }           
        }  
        return ret;
    }
    private native int _setSubtitleTrack(String track,int type)
    throws IllegalStateException,UnsupportedOperationException;
        

    /**
     * Sets whether the loaded subtitles should be displayed or not.
     * 
     * @param isVisible Sets whether the loaded subtitles should be displayed or not
     * 
     * @see LVMediaPlayer#openSubtitleFile(String path)
     * @see LVMediaPlayer#closeSubtitleFile()
     * 
     * @exception IllegalStateException if the internal player engine is in wrong state
     */     
    public void setSubtitleVisibility(boolean isVisible)
    throws IllegalStateException
    {
        _setSubtitleVisibility(isVisible);  
    }
    private native void _setSubtitleVisibility(boolean isVisible)
    throws IllegalStateException;
  
    public void setUniqueIdentifier(String uniqueIdentifier) 
    {
        _setVerimatrixUniqueIdentifier(uniqueIdentifier);
        
    }
    private native void _setVerimatrixUniqueIdentifier(String uniqueIdentifier)
    throws IllegalStateException;

    public void setUserAgent(String userAgent)
    {
        _setUserAgent(userAgent);
    }

    private native void _setUserAgent(String userAgent);
    
    /**
     * Sets the bootstrap address for Verimatrix.
     *   
     * @param bootAddress the bootstrap address
     */
    public void setVerimatrixBootAddress(String bootAddress) 
    {
        _setVerimatrixBootAddress(bootAddress);
    }
    private native void _setVerimatrixBootAddress(String bootAddress)
    throws IllegalStateException;
    
    /**
     * Sets the company name for Verimatrix.
     *   
     * @param company the company name
     */
    public void setVerimatrixCompanyName(String company) 
    {
        _setVerimatrixCompanyName(company);
    }
    private native void _setVerimatrixCompanyName(String company)
    throws IllegalStateException;
    
    /**
     * Sets the HD Video Experience mode
     * 
     * @param mode the HD Video Experience mode
     * 
     * @exception UnsupportedOperationException if the platform does not support the HD Video Experience
     */
    public void setVideoExperienceMode(int mode) throws UnsupportedOperationException
    {
        // Only the three VIDEO_EXPERIENCE_ values reach the engine. Any other value is logged and
        // ignored without an exception.
        if (mode == VIDEO_EXPERIENCE_OFF || mode == VIDEO_EXPERIENCE_HD || mode == VIDEO_EXPERIENCE_SIDE_BY_SIDE)
        {
           _setVideoExperienceMode(mode);
        }
        else
        {
            Log.e("LVMediaPlayer", "setVideoExperienceMode - Invalid parameter");
        }
    }
    private native void _setVideoExperienceMode(int mode) throws IllegalStateException,UnsupportedOperationException;
    
    /**
     * Sets the view where the video will be drawn into.
     * 
     * @param videoView the new view, or null
     */
    
    public void setVideoView(LVSurfaceView videoView) 
    { 
        String str = "setVideoView - videoView: " + videoView;
                   
        // mSurface is updated before _setVideoSurface so the native side reads the new surface. A
        // null view detaches rendering.
        mVideoView = videoView;
        if (mVideoView != null) 
        {
            mSurface = mVideoView.getHolder().getSurface();
        }
        else
        {
            mSurface = null;
        }
        
       _setVideoSurface();
       updateScreenOn();
    }
    private native void _setVideoSurface();

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if ( audioManager != null ) {
            // The mean gain scales the device's current STREAM_MUSIC index: 1.0f and 1.0f keep it,
            // 0.5f and 0.5f halve it. It sets the device music volume, not a per-player gain.
            int index = (int) ((leftVolume + rightVolume) / 2 * audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    /**
     * Set the low-level power management behavior for this MediaPlayer.
     * 
     * @param context the Context to use
     * @param mode the power/wake mode to set
     * @see android.os.PowerManager
     */
    @Override
    public void setWakeMode(Context context, int mode) 
    {
        // The old lock is released and dropped before a lock with the new flags is made. washeld
        // carries the held state across, so a mode change during playback does not let the device
        // sleep.
        boolean washeld = false;
        if (this.wakeLock != null) 
        {
            if (this.wakeLock.isHeld()) 
            {
                washeld = true;
                this.wakeLock.release();
            }
            this.wakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE is always added to the caller's mode, and the tag is the class name.
        this.wakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, LVMediaPlayer.class.getName());
        // Without reference counting, one release() frees the lock however many times it was
        // acquired. setKeepAwake also checks isHeld() before acquiring, so calls never stack.
        this.wakeLock.setReferenceCounted(false);
        if (washeld) 
        {
            this.wakeLock.acquire();
        }
    }
    
    /** 
     * Starts playback. If playback had previously been paused,
     * playback will continue from where it was paused. 
     *
     * @throws IllegalStateException
     */    
    @Override
    public void start()
    throws IllegalStateException
    {
        Log.i("LVMediaPlayer", "start");  
        // The wake lock and screen-on state are taken before the native start. pause() and stop()
        // release them before the native call.
        setKeepAwake(true);
        _start();
    }
    private native void _start()
    throws IllegalStateException;    

    /**
     * Starts playback at the position in parameters.
     *      
     * @param startingPosition the starting position
     * 
     * @throws IllegalStateException 
     */   
    public void startAt(double startingPosition)
    throws IllegalStateException
    {
        Log.i("LVMediaPlayer", "startAt");
        setKeepAwake(true);
        _startAt(startingPosition);
    }
    private native void _startAt(double startingPosition)
    throws IllegalStateException;
        
    
    /**
     * Stops playback. 
     *  
     * @see LVMediaPlayer#prepareAsync()
     * 
     * @throws IllegalStateException
     */
    @Override
    public void stop()
    throws IllegalStateException
    {
        setKeepAwake(false);
        _stop();
    }
    private native void _stop()
    throws IllegalStateException; 

    /**
     * Triggers the DRM license acquisition
     */
    public void triggerDRMLicense (ShortBuffer drmXmlData)
    {
        _triggerDRMLicense (drmXmlData);
    }
    private native void _triggerDRMLicense (Buffer drmXmlData)
    throws IllegalStateException;
       
    /**
     * Get a string containing the SDK version
     *   
     * @return a String containing the version, or NULL if error
     */
    private static native String _getSdkVersion();
   
    private static native boolean _runPlatformBenchmark(String libName, String directoryPath, int width, int height);
    public static boolean runPlatformBenchmark(Context context, boolean forceBenchmark)
    {
        // forceBenchmark runs the benchmark even with a current stamp. When nothing needs to run,
        // the method returns true without touching the stored stamp.
        if ((isPlatformBenchmarkUpToDate(context) == false) || (forceBenchmark == true))
        {
            File dirFiles = context.getFilesDir();
            if (dirFiles != null)
            {
                // get the current display size
                
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The size is read from the default display at call time, so it follows the
                // current orientation.
                int screenWidth = wm.getDefaultDisplay().getWidth();
                int screenHeight = wm.getDefaultDisplay().getHeight();
                
                // start the benchmark

                String libName = "lib" + DeviceFlags.getLibraryName() + ".so";
                // The directory is passed with a trailing "/". The library name is built the same
                // way as the one given to _setHwCodecsLibraryName.
                if (false == LVMediaPlayer._runPlatformBenchmark(libName, dirFiles.getAbsolutePath() + "/", screenWidth, screenHeight))
                {
                    Log.e("LVMediaPlayer", "runPlatformBenchmark - error when executing the benchmark!");
                    return false;
                }
                else
                {
                    // The preference file name and the three keys must match those read in
                    // isPlatformBenchmarkUpToDate. Mode 0 is Context.MODE_PRIVATE. The stamp is
                    // written only after a successful run, so a failed benchmark is retried on the
                    // next prepare.
                    SharedPreferences settings = context.getSharedPreferences("quickplayerBenchmarkPrefs", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putInt("lastAppVersionCode", getAppVersionCode(context));
                    editor.putString("lastOSSignature", getOsSignature());
                    editor.putString("lastSDKVersion", LVMediaPlayer.getSdkVersion());
                    editor.commit();
                }
            }
            else
            {
                Log.e("LVMediaPlayer", "runPlatformBenchmark - error when opening files directory");
                return false;
            }
        }
        
        return true;
    }
    
    private static int getAppVersionCode(Context context)
    {
        // returns the version code set by the Android's manifest file
        
        int versionCode = 0;
        try
        {
            String packageName = context.getPackageName();
            // Falls back to 0 when the package cannot be found. The stored default of -1 never
            // equals that, so a missing entry always counts as changed.
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;      
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        
        return versionCode;
    }
    
    /**
     * The benchmark counts as current only when the app versionCode, the OS signature and the SDK
     * version all match the values stored after the last successful run. A fresh install has no
     * stored values and so always counts as stale.
     */
    public static boolean isPlatformBenchmarkUpToDate(Context context)
    {
        // check first, if current application versionCode has changed
        
        boolean isAppVersionChanged = context.getSharedPreferences("quickplayerBenchmarkPrefs", 0).getInt("lastAppVersionCode", -1) != getAppVersionCode(context);
       
        // check then, if the current OS signature has changed
        
        boolean isOSsignatureChanged = !context.getSharedPreferences("quickplayerBenchmarkPrefs", 0).getString("lastOSSignature", "").equalsIgnoreCase(getOsSignature());
        
        // at last check, if the current SDK version has changed
        
        boolean isSDKVersionChanged = !context.getSharedPreferences("quickplayerBenchmarkPrefs", 0).getString("lastSDKVersion", "").equals(getSdkVersion());
        
        // The OS signature is compared ignoring case and the SDK version exactly. A change in any
        // one of the three forces a new benchmark on the next prepare.
        return (!isAppVersionChanged && !isOSsignatureChanged && !isSDKVersionChanged);
    }
    
    /**
     * The parts are joined with no separator. For example, RELEASE "R", INCREMENTAL "B7" and
     * SDK_INT 10 give "RB710".
     */
    private static String getOsSignature()
    {
        // returns a string containing the release name, the incremental build version and the SDK level
              
        return new String(Build.VERSION.RELEASE + Build.VERSION.INCREMENTAL + Build.VERSION.SDK_INT);
    }

    private static boolean nativeLoaded = false;
    private static String closedCaptionChannel = "CC_Chan";
    private static String defaultCharset = "Cp1252";
    private static String utf16Charset = "UTF-16LE";
    private static String utf8Charset = "UTF-8";
    /**
     * subtitleCharset is static, so choosing a track on one player changes how every player
     * instance decodes format 0 and 1 subtitles.
     */
    private static String subtitleCharset = defaultCharset;
    // Same order and same size
    private static final String languageTags[] = 
    {               
        "Default - Unknown",
            
        "cs-CZ",
        "da-DK",
         
        "de-AT",
        "de-BE",
        "de-CH",
        "de-DE",
        "de-LI",
        "de-LU",
         
        "el-GR",
         
        "en-AU",
        "en-BE",
        "en-BW",
        "en-BZ",
        "en-CA",
        "en-GB",
        "en-HK",
        "en-IE",
        "en-IN",
        "en-JM",
        "en-MH",
        "en-MT",
        "en-NA",
        "en-NZ",
        "en-PH",
        "en-PK",
        "en-SG",
        "en-TT",
        "en-US",
        "en-US2",
        "en-VI",
        "en-ZA",
        "en-ZW",
         
        "es-ES",
        "es-US",
         
        "fr-BE",
        "fr-CA",
        "fr-CH",
        "fr-FR",
        "fr-LU",
        "fr-MC",
         
        "it-CH",
        "it-IT",
         
        "ja-JP",
         
        "ko-KR",
         
        "nb-NO",
         
        "nl-BE",
        "nl-NL",
         
        "pl-PL",
         
        "pt-BR",
        "pt-PT",
         
        "ru-RU",
         
        "sv-SE",
         
        "tr-TR",
         
        "zh-CN", // Simplified
        "zh-HANS", // Simplified
        "zh-HANT", // Traditional
        "zh-TW" // Traditional
    };

    /**
     * Parallel to languageTags: entry i is the charset for tag i. The lookup in setSubtitleTrack
     * runs over languageTags.length, so an extra tag without a charset here throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String languageCharsets[] = 
    {     
        utf8Charset,    // Default - Unknown

        defaultCharset, // cs-CZ
        defaultCharset, // da-DK
            
        defaultCharset, // de-AT
        defaultCharset, // de-BE
        defaultCharset, // de-CH
        defaultCharset, // de-DE
        defaultCharset, // de-LI
        defaultCharset, // de-LU
            
        defaultCharset, // el-GR
            
        defaultCharset, // en-AU
        defaultCharset, // en-BE
        defaultCharset, // en-BW
        defaultCharset, // en-BZ
        defaultCharset, // en-CA
        defaultCharset, // en-GB
        defaultCharset, // en-HK
        defaultCharset, // en-IE
        defaultCharset, // en-IN
        defaultCharset, // en-JM
        defaultCharset, // en-MH
        defaultCharset, // en-MT
        defaultCharset, // en-NA
        defaultCharset, // en-NZ
        defaultCharset, // en-PH
        defaultCharset, // en-PK
        defaultCharset, // en-SG
        defaultCharset, // en-TT
        defaultCharset, // en-US
        defaultCharset, // en-US2
        defaultCharset, // en-VI
        defaultCharset, // en-ZA
        defaultCharset, // en-ZW
            
        defaultCharset, // es-ES
        defaultCharset, // es-US
            
        defaultCharset, // fr-BE
        defaultCharset, // fr-CA
        defaultCharset, // fr-CH
        defaultCharset, // fr-FR
        defaultCharset, // fr-LU
        defaultCharset, // fr-MC
            
        defaultCharset, // it-CH
        defaultCharset, // it-IT
            
        "MS932",        // ja-JP
            
        "MS949",        // ko-KR
            
        defaultCharset, // nb-NO
            
        defaultCharset, // nl-BE
        defaultCharset, // nl-NL
            
        defaultCharset, // pl-PL
            
        defaultCharset, // pt-BR
        defaultCharset, // pt-PT
            
        defaultCharset, // ru-RU
            
        defaultCharset, // sv-SE
            
        defaultCharset, // tr-TR
            
        "gb2312",       // zh-CN
        "gb2312",       // zh-HANS
        "big5",         // zh-HANT
        "big5"          // zh-TW
    };

    /**
     * If the library fails to load, native_init is skipped, and any later native method call
     * throws UnsatisfiedLinkError.
     */
    static 
    {
        nativeLoaded = DeviceFlags.loadNativeLibrary();
        if (nativeLoaded == true)
        {
            native_init();
        }
    }
    
    /** 
     * Create a LVMediaPlayer
     */
    public LVMediaPlayer(Context context)
    throws IllegalStateException 
    {
        Log.i("LVMediaPlayer", "LVMediaplayer constructor"); 
        
        // find out event loop to be instantiated
        Looper looper;
        // Listener callbacks run on the constructing thread's looper when it has one, otherwise on
        // the main thread.
        if ((looper = Looper.myLooper()) != null) 
        {
            // we are in a Looper thread
            eventHandler = new EventHandler(this, looper);
            
        } else if ((looper = Looper.getMainLooper()) != null)
        {
            // use the main thread
           eventHandler = new EventHandler(this, looper);
           
        } else 
        {
            // we are outside any parent thread
            eventHandler = null;            
        }
        
        // native setup (store JNI instance)
        native_setup(new WeakReference(this));
        
        // disable multi threaded video decoding when not supported
        if (CpuInfo.isMultiCore() == false) forceMultithreadDecoding(false);
        
        // With a null context, no application path, unique ID or bitrate adaptation is set, and
        // the bitrate fields stay at -1.
        this.context = context;
        
        if (context != null)
        {
            File dirFiles = context.getFilesDir();
            if (dirFiles != null)
            {
                // Kept in a field so reset() can send it to the native engine again. The same
                // holds for uniqueIdentifier below.
                applicationPath = dirFiles.getAbsolutePath();
                _setApplicationPath(applicationPath);
            }
            
            // compute the unique identifier
            uniqueIdentifier = getUniqueIdentifier(context);
            setUniqueIdentifier(uniqueIdentifier);
            
            configureAdaptation(context);
        }
        
        // setup hw codec libName
        _setHwCodecsLibraryName("lib" + DeviceFlags.getLibraryName() + ".so") ;
        
        Log.i("LVMediaPlayer", "LVMediaplayer SDK version = " + getSdkVersion());
    }
  
    /**
     * -1 (any negative) means "not set". The typical bitrate is clamped to the maximum first and
     * only otherwise raised to the minimum. With min 500000, max 2000000 and typical 3000000,
     * typical becomes 2000000. If min > max, typical can end up below min.
     */
    private void applyBitrateLimits() 
    {
        if ((typicalBitrate > maximumBitrate) && (maximumBitrate >= 0) && (typicalBitrate >= 0))
        {
            typicalBitrate = maximumBitrate;
            _setHttpStreamingTypicalBitrate(typicalBitrate);
        }
        else if ((typicalBitrate < minimumBitrate) && (minimumBitrate >= 0) && (typicalBitrate >= 0))
        {
            typicalBitrate = minimumBitrate;
            _setHttpStreamingTypicalBitrate(typicalBitrate);
        }
        // Every set value is sent again on each call, in the order minimum, maximum, typical. A
        // clamped typical value is therefore sent twice.
        if (minimumBitrate >= 0) _setHttpStreamingMinimumBitrate(minimumBitrate);
        if (maximumBitrate >= 0) _setHttpStreamingMaximumBitrate(maximumBitrate);
        if (typicalBitrate >= 0) _setHttpStreamingTypicalBitrate(typicalBitrate);
    }

    private native void _setHttpStreamingMaximumBitrate(int bitrate);

    private native void _setHttpStreamingMinimumBitrate(int bitrate);

    private native void _setHttpStreamingTypicalBitrate(int bitrate);

    private void configureAdaptation(Context context) 
    {
        BitrateRecommender br = new BitrateRecommender();
        
        // Device bitrates are queried once and cached. They are asked for again only while they
        // are negative.
        if (swDeviceBitrate < 0) 
            swDeviceBitrate = br.getRecommendedBitrate(context, false);
        if (hwDeviceBitrate < 0) 
            hwDeviceBitrate = br.getRecommendedBitrate(context, true);
        
        String msg = "setDeviceAdaptation sw: " + swDeviceBitrate + ", hw: " + hwDeviceBitrate;
            
        _setDeviceAdaptationSwAndHWMaxBitrates(swDeviceBitrate, hwDeviceBitrate);

        // The larger of the software and hardware recommendations caps the streaming maximum.
        int maxBitrate = Math.max(swDeviceBitrate, hwDeviceBitrate);
        msg = "setDeviceAdaptation:getRecommendedMaxBitrate : " + maxBitrate;   
        
        // A recommendation of 0 or less leaves maximumBitrate untouched. For example, 1500 becomes
        // 1500000 bit/s.
        if (maxBitrate > 0)
        {
            // recommended bitrate is in kbit/s
            this.maximumBitrate = maxBitrate * 1000;
            applyBitrateLimits();
        }   
    }
    
    private native void _setDeviceAdaptationSwAndHWMaxBitrates(int swMaxBitrate, int hwMaxBitrate);
    
    private native void _setApplicationPath(String path)
    throws IllegalStateException;
    
    private native void _setHwCodecsLibraryName(String libName);

    private final native void native_finalize();
       
    private static final native void native_init();
    
    private final native void native_setup(Object mediaplayer_this)
    throws IllegalStateException;
        
    private native int native_getVideoWidth();
    
    private native int  native_getVideoHeight();

    // Called from the native code to post an event to the handler
    private static void postEventFromNative(Object mediaplayer_ref, int what,
    										int arg1, int arg2, Object obj) 
    {
        // The native side holds only the WeakReference passed to native_setup, so it never keeps
        // the player alive. Events for a collected player, or one without a handler, are dropped.
        LVMediaPlayer mp = (LVMediaPlayer) ((WeakReference) mediaplayer_ref).get();
        if (mp == null || mp.eventHandler == null) 
        {
            return;
        }
        
        // The what codes sent from native code must match the cases in EventHandler.handleMessage.
        Message m = mp.eventHandler.obtainMessage(what, arg1, arg2, obj);
        mp.eventHandler.sendMessage(m);
        
    }

    private native boolean _getFlagEnabled(int flag);
    
    private EventHandler eventHandler;
    
    public enum MediaInfo { }
    public enum Stereo3D { }
    public enum DisplayArea { }
    /**
     * Written by native code. handleMessage treats 0 as a released engine.
     */
    private int mNativeContext;
    private int mListenerContext;

    private String currentAudioTrack;    

    /**
     * Runs on the looper chosen in the constructor. The listeners it calls are read from the outer
     * player's fields at delivery time.
     */
    private final class EventHandler extends Handler
    {
        
        private LVMediaPlayer  player = null;
        
        public EventHandler(LVMediaPlayer avplayer, Looper looper) 
        {
            super(looper);
            player = avplayer;
        }

        @Override
        public final void handleMessage(Message msg) 
        {
            String strLog = "EventHandler.handleMessage " + msg.what;
            // mNativeContext is kept by the native code, and 0 means the engine behind this player
            // is gone. Events still queued at that point are dropped with a warning and never
            // reach a listener.
            if (player.mNativeContext == 0) {
                Log.w("LVMediaPlayer", "MediaPlayer went away with unhandled events");
                return;
            }
            
            switch (msg.what) 
            {
            case 0:
                return;                
            case 1:                                
               if (onPreparedListener != null)
               { 
                  onPreparedListener.onPrepared(player);
               }
               return;                
            case 2:
                if (onCompletionListener != null) 
                {
                   onCompletionListener.onCompletion(player);
                }
                // Completion drops the wake lock after the listener has run.
                setKeepAwake(false);
                return;
            case 3:
                if (onBufferingUpdateListener != null)
                {
                   onBufferingUpdateListener.onBufferingUpdate(player, msg.arg1);
                }
                return;
            case 4:
            	if (onSeekCompleteListener != null)
                {
            	   onSeekCompleteListener.onSeekComplete(player);
                }
            	return;                
            case 5:
                if (onVideoSizeChangedListener != null)
                {
                   // arg1 carries the width and arg2 the height. For buffering and download
                   // events, arg1 carries the percentage.
                   onVideoSizeChangedListener.onVideoSizeChanged(player, msg.arg1, msg.arg2);
                }
                return;
            case 6:
                if (onDownloadUpdateListener != null)
                {
                    onDownloadUpdateListener.onDownloadUpdate(player, msg.arg1);
                }
                return;                
           case 100:
                Log.e("LVMediaPlayer", "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                boolean error_was_handled = false;
                if (onErrorListener != null) 
                {
                    error_was_handled = onErrorListener.onError(player, msg.arg1, msg.arg2);
                }
                // The completion listener also runs when there is no error listener or when it
                // returns false. The wake lock is released in both cases.
                if (onCompletionListener != null && ! error_was_handled) 
                {
                    onCompletionListener.onCompletion(player);
                }
                setKeepAwake(false);                   
                return;
            case 200:                
                if (onInfoListener != null)
                {
                   // The boolean returned by onInfo is ignored.
                   onInfoListener.onInfo(player, msg.arg1, msg.arg2);
                }
                return;                
            default:
                Log.e("LVMediaPlayer", "Unknown message type " + msg.what);
                return;
            }
            
        }
    }
    
}
