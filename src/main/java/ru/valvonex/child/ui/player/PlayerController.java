/*
 * Operations a player exposes to its controls: play and pause with a byUser flag, quality
 * selection, next and previous, two-step seeking through startSeek and then stopSeek with apply,
 * state queries, and volume set as a percent against a maximum.
 */
package ru.valvonex.child.ui.player;

import ru.valvonex.child.data.Video;

public interface PlayerController {
	
	void play(boolean byUser);
	void pause(boolean byUser);
	void stop();
	
	void quality();
	void switchQuality(Quality quality);
	
	void playNext();
	void playBack();
	void finish();
	void onBackClicked();
	
	int getAdvLeftTime();	
	int getCurrentBuffer();
	boolean isPlaying();
	int getDuration();
	int getCurrentPosition();
	void seekTo(int pos);

	boolean canPause();
	boolean canSeekBackward();
	boolean canSeekForward();
	boolean canPlay();

	boolean startSeek();
	void stopSeek(boolean apply);
	
	Video getVideo();
	Quality getQuality();
	
	void setVolume(int percent);
	int getCurrentVolume();
	int getMaxVolume();

	boolean isWifi();

}
