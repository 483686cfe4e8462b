/*
 * Abstract base that gathers the MediaPlayer prepared, error and completion listener interfaces.
 */
package ru.valvonex.child.ui.player;

import android.media.MediaPlayer;

public abstract class AbstractMediaPlayerListener implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
}
