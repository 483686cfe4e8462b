/*
 * Holds one video's catalogue data together with its playable files and advertising setup, and
 * answers which quality formats the video can play. Brief data arrives through the constructor and
 * the public fields. setFullData later copies the detailed playback fields from a second Video and
 * sets fullData. File lookups scan files by format name and treat entries whose url has four
 * characters or fewer as unusable. Videos sort by the first number found in their titles, with
 * plain title comparison as the fallback.
 */
package ru.valvonex.child.data;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.valvonex.child.ui.player.AdvBlock;

public class Video extends BaseContent implements Comparable<Video> {

    private static final long serialVersionUID = -1763892700592274889L;

    /**
     * Matches the first run of digits in a title; tryGetIntFromString uses it to order videos.
     */
    private static Pattern numberPattern= Pattern.compile("\\d+");

    public List<String> artists;

    public String compilationName;

    public Video(int id, String title) {
        super(id, title);
        Id = id;
        Title = title;
    }

    /**
     * Integer.MIN_VALUE is the starting value until a compilation id is assigned; episode below
     * starts the same way.
     */
    public int compilation = Integer.MIN_VALUE;

    public float percentToMark = 0f;

    public String copyright;

    public AdvBlock advBlock = new AdvBlock();

    public List<AdvPause> advPauseTimes = new ArrayList<AdvPause>();

    public boolean isShowAdv = true;

    public int episode = Integer.MIN_VALUE;
    public int season = 1;
    public int creditsBeginTime = 0;
    /**
     * Integer.MAX_VALUE sets no practical cap until setFullData copies a real limit from the
     * detailed video.
     */
    public int maxPauserolls = Integer.MAX_VALUE;

    public boolean fullData;

    public int errorCode;

    public List<Content> files;

    public int duration;

    /**
     * files must be set before this is called, because the loop reads it without a null check; the
     * format match ignores case.
     */
    public boolean hasHd() {
        for (Content content : files) {
            if ("MP4-HD720".equalsIgnoreCase(content.format)) return true;
        }

        return false;
    }

    public boolean hasHq() {
        for (Content content : files) {
            if ("MP4-SHQ".equalsIgnoreCase(content.format)) return true;
        }

        return false;
    }

    /**
     * The block is cleared before the type is set so no earlier ads remain; a null block leaves it
     * empty but still typed.
     */
    public void setAdvBlock(List<Adv> block, Adv.AdvType type) {
        advBlock.clear();
        advBlock.setType(type);
        if (block != null)
            advBlock.addAll(block);
    }

    /**
     * Assigns references rather than copying, so this video and the source share the same files,
     * advPauseTimes and advBlock objects; title, artists, season and episode are left untouched.
     */
    public void setFullData(Video video) {
        files = video.files;
        copyright = video.copyright;
        errorCode = video.errorCode;
        duration = video.duration;
        advPauseTimes = video.advPauseTimes;
        creditsBeginTime = video.creditsBeginTime;
        maxPauserolls = video.maxPauserolls;
        advBlock = video.advBlock;
        percentToMark = video.percentToMark;
        fullData = true;
    }

    public Content getFileForFormat(String format) {
        if (files != null) {
            int i, count = files.size();
            for (i = 0; i < count; i++) {
                // For example, a file with an empty url or the url "abc" is skipped even when its
                // format matches.
                Content file = files.get(i);
                // Only files with a usable url count as available in this format
                if (file.format.equalsIgnoreCase(format) && file.url != null && file.url.length() > 4) return file;
            }
        }

        return null;
    }

    public boolean isXHighQualitySupport() {
        return hasHq();
    }

    public boolean isHdQualitySupport() {
        return hasHd();
    }

    public static class AdvPause implements Comparable<AdvPause>, Serializable {
        private static final long serialVersionUID = 6575642364524639226L;

        /**
         * Integer.MAX_VALUE sorts after every other position under compareTo.
         */
        public static int END_POSITION = Integer.MAX_VALUE;

        public int position;
        public Adv.AdvType type;
        public boolean shown = false;

        public AdvPause(int position, Adv.AdvType type){
            this.position = position;
            this.type = type;
        }

        @Override
        public int compareTo(AdvPause another) {
            // Orders by position ascending; explicit comparison is used instead of subtraction, so
            // extreme values such as END_POSITION compare correctly.
            return position == another.position
                    ? 0
                    : position > another.position ? 1 : -1;
        }
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("Video (Id: %d, Title: %s)", Id, Title);
    }

    @Override
    public int compareTo(Video another) {
        // For "Episode 2" against "Episode 10" the numbers are 2 and 10, so the result is -8 and 2
        // sorts first, whereas string order would put "Episode 10" first. A title with no digits,
        // or whose first number is 0, yields 0, and then plain title comparison is used.
        int thisNumber = tryGetIntFromString(Title);
        int anotherNumber = tryGetIntFromString(another.Title);

        if (thisNumber == 0 || anotherNumber == 0)
            return this.Title.compareTo(another.Title);

        return thisNumber - anotherNumber;
    }

    /**
     * Returns 0 when the string has no digits; a digit run beyond the int range makes
     * Integer.parseInt throw NumberFormatException.
     */
    protected static int tryGetIntFromString(String value) {
        int res = 0;

        Matcher match = numberPattern.matcher(value);
        if (match.find())
        {
            res = Integer.parseInt(match.group());
        }

        return res;
    }

    /**
     * Returns true only if every requested quality appears among the formats whose files have a
     * url longer than four characters, except "mp4-1700", which is accepted even when absent.
     * Matching here uses equals, so case matters, unlike getFileForFormat. Example: available
     * formats {"MP4-SHQ"} with request {"MP4-SHQ", "mp4-1700"} gives true.
     */
    public boolean isSupportQualitys(String[] qualitys){
        boolean ret = false;

        int count = files.size();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            Content file = files.get(i);
            if (file.url.length() > 4)
                list.add(file.format);
        }

        for(String q : qualitys){
            if(!list.contains(q) && !q.equals("mp4-1700"))
                return ret;
        }
        ret = true;
        return ret;
    }
}
