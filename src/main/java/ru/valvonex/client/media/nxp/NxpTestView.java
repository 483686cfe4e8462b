/*
 * Shows technical playback parameters in the TextView passed to the constructor once the media
 * player is prepared. After the parent's prepare handling, it reads the HTTP streaming alternate
 * and current bitrates, the video size, the current subtitle format and each subtitle track's
 * name, language and type from the inherited mediaplayer. It turns the numeric codes into labels
 * and writes the whole report into the TextView.
 */
package ru.valvonex.client.media.nxp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.TextView;

import com.drataza.lvmediaplayer.LVSubtitle;
import com.drataza.lvmediaplayer.LVSubtitleTrack;

import java.io.UnsupportedEncodingException;

import ru.valvonex.client.media.base.IVcasBinder;

/**
 * Мониторинг технических параметров
 */
public class NxpTestView extends NxpView {
    /**
     * Target for the report; its text is overwritten on every prepare, not appended to.
     */
    private TextView tv;

    public NxpTestView(Context context, IVcasBinder vcas, TextView tv) {
        super(context, vcas);
        this.tv = tv;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The parent's handling runs first, so the player is queried only after it.
        super.onPrepared(mp);

        logInfo();
    }

    /**
     * Maps a subtitle format code to a label: 1 gives ASCII, 2 gives UTF8 and 3 gives UTF16. Any
     * other value, such as 0, gives "Unknown", so the result is never null.
     */
    private String getSubtitleFormat(int format) {
        String res = null;
        switch (format) {
            case 1:
                res = "ASCII";
                break;
            case 2:
                res = "UTF8";
                break;
            case 3:
                res = "UTF16";
                break;
            default:
                res = "Unknown";
                break;
        }
        return res;
    }

    /**
     * Works like getSubtitleFormat for track types; for example, 3 gives "WEBVTT" and 7 gives
     * "Unknown".
     */
    private String getSubtitleType(int type) {
        String res = null;
        switch (type) {
            case 1:
                res = "SUB_FILE";
                break;
            case 2:
                res = "CC_CEA608";
                break;
            case 3:
                res = "WEBVTT";
                break;
            default:
                res = "Unknown";
                break;
        }
        return res;
    }

    private void logInfo() {
        StringBuilder sbInfo = new StringBuilder();
        int alternateBitrate = mediaplayer.getHttpStreamingAlternateBitrate();
        sbInfo.append("\nAleternativeBitrate:" + alternateBitrate);
        int currentBitrate = mediaplayer.getHttpStreamingCurrentBitrate();
        sbInfo.append("\nCurrentBitrate:" + currentBitrate);
        sbInfo.append("\nVideo size, width: " + mediaplayer.getVideoWidth() + ", height:" + mediaplayer.getVideoHeight());
        // Only UnsupportedEncodingException is caught here; it drops the format line while the
        // rest of the report is still built.
        try {
            LVSubtitle subtitle = mediaplayer.getSubtitle();
            int format = subtitle.getFormat();
            sbInfo.append("\nSubtitle format:" + getSubtitleFormat(format));
        } catch (UnsupportedEncodingException e) {
            Log.e(this.getClass().getName(), e.getLocalizedMessage());
        }

        LVSubtitleTrack[] subtitleTracks = mediaplayer.getSubtitleTracks();
        // The header is added only when at least one track exists; an empty array adds no subtitle
        // lines.
        if (subtitleTracks.length > 0) {
            sbInfo.append("\nSubtitleTraks");
        }
        for (LVSubtitleTrack lvSubtitleTrack : subtitleTracks) {
            LVSubtitleTrack subtitleTrack = lvSubtitleTrack;
            String language = subtitleTrack.getLanguage();
            String name = subtitleTrack.getName();
            int type = subtitleTrack.getSubtitleType();
            sbInfo.append("\nSubtitle trak:").append("name: " + name + ", language: " + language + ", type: " + getSubtitleType(type));
        }
        this.tv.setText(sbInfo.toString());
    }
}
