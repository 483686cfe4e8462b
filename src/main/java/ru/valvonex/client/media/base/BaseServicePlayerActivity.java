/*
 * Player screen that borrows its player and ad controller from a BaseService instead of owning
 * them, so the session outlives the activity. A fresh launch starts the service. Every onResume
 * binds to it, and onPause and onDestroy unbind, with mBound limiting unbinding to once per bind.
 * On connection the activity wires the service's player into its views and registers for ticks.
 * When it is recreated from saved state, it rebuilds the screen from the service's stored output
 * data, state and ad mode. Service events arrive as integer codes in handleMessage.
 */
package ru.valvonex.client.media.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;

import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.utils.L;

public abstract class BaseServicePlayerActivity<T extends BaseContentInfo, B extends VideoOutputData<T>> extends BasePlayerActivity<T, B> implements OnControllerListener,
        IviMediaPleer.OnStateChanged, MediaPlayer.OnBufferingUpdateListener, Handler.Callback, MediaPlayer.OnPreparedListener {

    /**
     * Unbinding does not clear it; only a lost connection does, so the getters keep returning the
     * old service's objects meanwhile.
     */
    protected BaseService mService;
    protected SACommunicator mSAC;
    /**
     * Set through setPlayOnResume and consumed by the next onResume that finds a player.
     */
    private boolean mPlayOnResume = false;
    protected boolean mOnRestore = false;
    protected boolean mBound = false;

    public static final String KEY_RESTORE = "KEY_RESTORE";

    protected abstract Intent getServiceIntent();

    protected abstract void prepareServiceIntent(Intent intent);

    protected abstract void onServiceConnected(ComponentName className, IBinder service);

    protected abstract void onServiceDisconnected(ComponentName className);

    protected abstract void restoreState();

    protected ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast works only for a ServiceBinder from a service in this process.
            mService = ((BaseService.ServiceBinder) service).getService();
            mSAC = new SACommunicator(mService.getMessenger());
            mBound = true;
            BaseServicePlayerActivity.this.onServiceConnected(className, service);
            // The player exists only after the service has handled a start command, so wiring is
            // skipped before that and left to the code 112 handler.
            if (getIviMediaPlayer() != null) {
                initMediaPlayer();
            }
            mService.addTickListener(BaseServicePlayerActivity.this);
            // Restore path: the view is recreated, service messages are redirected to this
            // activity, and the stored output data, content info and player state are replayed.
            if (mOnRestore) {
                mOnRestore = false;
                getIviMediaPlayer().recreateVideoView();
                final Messenger messenger = new Messenger(new Handler(BaseServicePlayerActivity.this));
                mService.setMessenger(messenger);
                onInitialize((B) mService.getInitializeOutputData());
                shortContentInfoVideo = (T) mService.getContentInfo();
                onStateInternal(getIviMediaPlayer().getState());
                getLoader().setVisibility(View.GONE);
                boolean orientationChanged = false;
                // View mode 1 is used while an ad block is active and 2 otherwise. onChangeMode
                // runs only when setViewMode reports a change.
                if (mService.getAvdController().currentAvdBlock != null) {
                    orientationChanged = getVideoPlayerBack().setViewMode(1, BaseServicePlayerActivity.this);
                } else {
                    orientationChanged = getVideoPlayerBack().setViewMode(2, BaseServicePlayerActivity.this);
                }
                if (orientationChanged) {
                    onChangeMode();
                }
                restoreState();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The system calls this only when the connection is lost, not after unbindService.
            mSAC.setMessenger(null);
            mService = null;
            mBound = false;
            BaseServicePlayerActivity.this.onServiceDisconnected(className);
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A state marked by onSaveInstanceState means the service is not started again, and the
        // session is picked up on connection instead.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_RESTORE, false)) {
            mOnRestore = true;
        } else {
            Intent serviceIntent = getServiceIntent();
            prepareServiceIntent(serviceIntent);
            startService(serviceIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing isWork stops tick handling and quality setup while the screen is paused.
        isWork = false;
        makeUnBindService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        makeUnBindService();
    }

    private void makeUnBindService() {
        // onDestroy follows onPause, and unbindService rejects a connection that is not bound, so
        // mBound stops a second unbind.
        if (mBound) {
            if (mService != null) {
                mService.removeTickListener(this);
            }
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Intent serviceIntent = getServiceIntent();
        prepareServiceIntent(serviceIntent);
        // Binds on every resume; BIND_AUTO_CREATE creates the service if it is not running.
        bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        isWork = true;
        final IviMediaPleer mediaPlayer = getIviMediaPlayer();
        // The player can still come from the service held since before the last pause, because the
        // new bind completes later.
        if (mPlayOnResume && mediaPlayer != null) {
            mediaPlayer.resume();
            mPlayOnResume = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Code 115 makes the service stop playback and stop itself before the screen closes.
        mSAC.sendMessage(115);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the state so that the next onCreate takes the restore path.
        outState.putBoolean(KEY_RESTORE, true);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void onInitialize(B data) {
        super.onInitialize(data);
        // The ticker restarts only while bound. Qualities are built only while the screen is
        // active, and a failure there shows the error dialog.
        if (mBound && mService != null) {
            mService.restartTicker();
        }

        if (isWork) {
            try {
                initQualities();
            } catch (Exception e) {
                showErrorDialog();
                L.e(e);
            }
        }
    }

    protected void setPlayOnResume(boolean play) {
        mPlayOnResume = play;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        boolean consumed = true;
        // Codes 106 to 110, 113 and 114 mirror the service's event sends: 104 carries the output
        // data, 110 carries the state, and 111 is consumed with no action.
        switch (msg.what) {
            case 106:
                onLoad();
                break;
            case 107:
                onFatalError();
                break;
            case 108:
                onFinish();
                break;
            case 109:
                onStartPlayback();
                break;
            case 104:
                onInitialize((B) msg.obj);
                break;
            case 110:
                onPlayStateChanged((Integer) msg.obj);
                break;
            case 111:
                break;
            case 112:
                // Rewires the new player from code 112 only while bound.
                if (mBound)
                    initMediaPlayer();
                break;
            case 113:
                getLoader().setVisibility(View.VISIBLE);
                break;
            case 114:
                getLoader().setVisibility(View.GONE);
                break;
            default:
                consumed = super.handleMessage(msg);
                break;
        }
        return consumed;
    }

    @Override
    protected AvdController getAvdController() {
        // Both getters return null before the first connection and after a lost one.
        return mService == null ? null : mService.getAvdController();
    }

    @Override
    protected IviMediaPleer getIviMediaPlayer() {
        return mService == null ? null : mService.getIviMediaPlayer();
    }
}
