/*
 * Shared string keys and integer codes that other classes refer to by name. Every string starts
 * with the same namespace prefix. Lookups compare keys exactly, so callers must use these
 * constants rather than retyping the text. Several values differ from their field names: for
 * example, NewVideos maps to a string ending in NewVideo, and VideoPlayerIsWatched uses a
 * lowercase w.
 */
package ru.valvonex.child.ui;

public class Params {

	// --
	public static final String DIALOG_MESSAGE = "ru.valvonex.child.Params.DialogMessage";
	public static final String DIALOG_TITLE = "ru.valvonex.child.Params.DialogTitle";
    public static final String SiteId = "ru.valvonex.child.Params.SiteId";
	public static final String CONTENT_ID = "ru.valvonex.child.Params.ContentId";
	public static final String CONTENT_IS_SERIAL = "ru.valvonex.child.Params.ContentIsSerial";
	public static final String Video = "ru.valvonex.child.Params.Video";
	public static final String NewVideos = "ru.valvonex.child.Params.NewVideo";
	public static final String PopVideos = "ru.valvonex.child.Params.PopVideos";
	public static final String CategoryFilter = "ru.valvonex.child.Params.CategoryFilter";
	public static final String CategorySort = "ru.valvonex.child.Params.CategorySort";
	public static final String CategoryViewType = "ru.valvonex.child.Params.CategoryViewType";
	public static final String CategoryNewFilter = "ru.valvonex.child.Params.CategoryNewFilter";
	public static final String CategoryPopFilter = "ru.valvonex.child.Params.CategoryPopFilter";
	public static final String CategoryId = "ru.valvonex.child.Params.CategoryId";
	public static final String Category = "ru.valvonex.child.Params.Category";
	public static final String Compilation = "ru.valvonex.child.Params.Compilation";
	public static final String VideoTitle = "ru.valvonex.child.Params.VideoTitle";
	public static final String CompilationName = "ru.valvonex.child.Params.CompilationName";
	public static final String VideoId = "ru.valvonex.child.Params.VideoId";
	public static final String Season = "ru.valvonex.child.Params.Season";
	public static final String Episodes = "ru.valvonex.child.Params.Episodes";
	public static final String VideoPlayerPosition = "ru.valvonex.child.Params.VideoPlayerPosition";
	public static final String VideoPlayerDuration = "ru.valvonex.child.Params.VideoPlayerDuration";
	public static final String VideoPlayerIsPlaying = "ru.valvonex.child.Params.VideoPlayerIsPlaying";
    public static final String VideoPlayerIsWatched = "ru.valvonex.child.Params.VideoPlayerIswatched";
    public static final String VideoPlayerQuality = "ru.valvonex.child.Params.VideoPlayerQuality";
    public static final String VideoIsFirst = "ru.valvonex.child.Params.Video.IsFirst";

	// --
	public static final String YEAR_DILAOG_START_YEAR = "ru.valvonex.child.Params.YearStart";
	public static final String YEAR_DILAOG_END_YEAR = "ru.valvonex.child.Params.YearEnd";
	public static final String YEAR_DILAOG_PERIOD = "ru.valvonex.child.Params.YearPeriod";

	// --
	public static final String CurrentCategoryTab = "ru.valvonex.child.Params.CurrentCategoryTab";
	public static final String CurrentPromotionIndex = "ru.valvonex.child.Params.CurrentPromotionIndex";
	public static final String PromotionInfoIsVisible = "ru.valvonex.child.Params.PromotionInfoIsVisible";
	public static final String Mode = "ru.valvonex.child.Params.Mode";
	public static final String CurrentTab = "ru.valvonex.child.Params.CurrentTab";
    public static final String Promotions = "ru.valvonex.child.Params.Promotions";
	public static final String CurrentCategory = "ru.valvonex.child.Params.CurrentCategory";

	// --
	public static final int ShowVideoPlayerRequest = 0;
    public static final int VideoPlayerVideoInCompilationFinishedResult = 5000;
    public static final int VideoPlayerVideoInCompilationFinishedResultPlayBack = 10000;
}
