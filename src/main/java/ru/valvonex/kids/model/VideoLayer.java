/*
 * Model layer that serves two presenter requests: full content info (message 1020) and full info
 * for one playable video (message 1023). Each request goes either to the server or to the
 * downloads store. The local path is used when the network is unavailable or the request asks for
 * it. Successful content info is answered with 1021 and failures with 1022. Successful video info
 * is answered with 1024. For compilations, the server video path fetches a window of up to three
 * episodes around the requested one to learn its neighbours and marks favourites in it. A
 * downloaded copy's file then replaces the matching streamed file.
 */
package ru.valvonex.kids.model;

import android.content.Context;
import android.os.Message;

import com.hippoapp.asyncmvp.core.Presenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import ru.valvonex.framework.model.BaseRpcContextCreator;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.database.Database;
import ru.valvonex.kids.model.downloads.DownloadContentInfo;
import ru.valvonex.kids.model.downloads.DownloadVideoInfo;
import ru.valvonex.kids.model.downloads.DownloadVideoStatus;
import ru.valvonex.kids.model.downloads.DownloadsInfoProvider;
import ru.valvonex.kids.model.recommendations.KidsRecommendationHelper;
import ru.valvonex.kids.model.recommendations.KidsRecommendationInfo;
import ru.valvonex.kids.model.value.ContentFullInfo;
import ru.valvonex.kids.model.value.ContentFullRequestParams;
import ru.valvonex.kids.model.value.VideoFullInfo;
import ru.valvonex.kids.model.value.VideoFullRequestParams;
import ru.valvonex.kids.utils.Utils;

@Presenter.ModelLayer
public class VideoLayer implements Presenter.ModelLayerInterface {

    /**
     * Sent as the first integer argument of message 1022 when the IP check fails, so the view can
     * tell a region block from other failures.
     */
    public final static int ERROR_GEO = 1;

    /**
     * Set by init; handleMessage needs it for the network check, so init must run first.
     */
    private Context mContext;

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1020:
                final ContentFullRequestParams cParams = (ContentFullRequestParams) msg.obj;
                // The network check comes first, so an offline device always uses downloads even
                // when isLocal is false.
                if (!BaseUtils.isNetworkAvailable(mContext) || cParams.isLocal) {
                    requestContentFullInfoLocal((ContentFullRequestParams) msg.obj);
                } else {
                    requestContentFullInfo((ContentFullRequestParams) msg.obj);
                }
                return true;
            case 1023:
                final VideoFullRequestParams params = (VideoFullRequestParams) msg.obj;
                if (!BaseUtils.isNetworkAvailable(mContext) || params.isLocal) {
                    requestVideoFullInfoLocal((VideoFullRequestParams) msg.obj);
                } else {
                    requestVideoFullInfo((VideoFullRequestParams) msg.obj);
                }
                return true;
        }
        // Other message codes are left unhandled so other layers can take them.
        return false;
    }

    private void requestContentFullInfo(final ContentFullRequestParams params) {
        try {

            // The IP check runs before any content request; on failure nothing else is fetched.
            final boolean isValid = Requester.isValidIp();

            if (!isValid) {
                Presenter.getInst().sendViewMessage(1022, ERROR_GEO, 0, null);
            } else {
                final ContentFullInfo contentFullInfo = new ContentFullInfo();

                // The first argument is the inverse of isCompilation.
                contentFullInfo.contentInfo = Requester.getContentInfo(!params.isCompilation, params.content_id);

                // Recommendations have their own try block: if they fail, recomendationInfo stays
                // unset but the content info is still sent.
                try {
                    final KidsRecommendationHelper helper = new KidsRecommendationHelper(Database.getInstance());
                    final KidsRecommendationInfo info = helper.gravityGetPlayerRecomendations(params.content_id, !params.isCompilation);
                    if (info != null && info.content != null) {
                        // The recommendation array is reversed in place before it is stored.
                        ArrayUtils.reverse(info.content);
                    }
                    contentFullInfo.recomendationInfo = info;
                } catch (Exception e) {
                    L.e(e);
                }

                if (contentFullInfo.contentInfo != null) {
                    Presenter.getInst().sendViewMessage(1021, contentFullInfo);
                } else {
                    Presenter.getInst().sendViewMessage(1022);
                }
            }
        } catch (Exception e) {
            L.e(e);
            Presenter.getInst().sendViewMessage(1022);
        }
    }

    /**
     * Reads only from downloads: the reply carries contentInfo but no recommendations, and content
     * that was never downloaded gives 1022.
     */
    private void requestContentFullInfoLocal(final ContentFullRequestParams params) {
        DownloadsInfoProvider infoProvider = new DownloadsInfoProvider();
        DownloadContentInfo info = infoProvider.getContentInfo(params.content_id);

        if (info != null && info.contentInfo != null) {
            final ContentFullInfo contentFullInfo = new ContentFullInfo();
            contentFullInfo.contentInfo = info.contentInfo;
            Presenter.getInst().sendViewMessage(1021, contentFullInfo);
        } else {
            Presenter.getInst().sendViewMessage(1022);
        }
    }

    private void requestVideoFullInfo(final VideoFullRequestParams params) {
        try {
            // Формирование контекста
            final VideoFullInfo videoFullInfo = new VideoFullInfo();

            // Выбираем видео для запроса полной информации
            final ContentFullInfo contentFullInfo = params.contentFullInfo;
            // A standalone video needs no episode lookup. Its Video is built from the content
            // fields and no episode numbers are set.
            if (contentFullInfo.contentInfo.isVideo) {
                videoFullInfo.video = new Video();
                videoFullInfo.video.id = contentFullInfo.contentInfo.id;
                videoFullInfo.video.title = contentFullInfo.contentInfo.title;
                videoFullInfo.video.duration_minutes = contentFullInfo.contentInfo.duration_minutes;
                videoFullInfo.video.content_paid_type = contentFullInfo.contentInfo.content_paid_type;
                videoFullInfo.video.allow_download = contentFullInfo.contentInfo.allow_download;
            } else {
                final int compilationId = contentFullInfo.contentInfo.id;
                Video[] videos;
                // In favourites-only mode the favourites window is both the list and the source of
                // favourites, so every video in it gets isFavorite. Otherwise favourites are
                // fetched separately to flag matches in the full window.
                if (params.loadOnlyFavorites) {
                    videos = getFavoritesEpisodes(compilationId, params.season, params.episode);
                    fillFavorites(videos, videos);
                } else {
                    final Video[] favoriteVideos = getFavoritesEpisodes(compilationId, params.season, params.episode);
                    videos = getEpisodes(compilationId, params.season, params.episode);
                    fillFavorites(favoriteVideos, videos);
                }

                if (videos != null) {
                    // The window asks for episodes episode-1 to episode+1, so three results put
                    // the requested one in the middle. For example, episode 5 asks for 4..6 and
                    // gets videos[1].
                    if (videos.length == 3) {
                        videoFullInfo.prevEpisode = params.episode - 1;
                        videoFullInfo.video = videos[1];
                        videoFullInfo.nextEpisode = params.episode + 1;
                    } else if (videos.length == 2) {
                        // Two results come either from episode 0 (window 0..1, so the current
                        // episode is first and a next one exists) or from the last episode (for
                        // example 4..5 for episode 5, so the current episode is second and only a
                        // previous one exists).
                        if (params.episode == 0) {
                            videoFullInfo.video = videos[0];
                            videoFullInfo.nextEpisode = params.episode + 1;
                        } else {
                            videoFullInfo.prevEpisode = params.episode - 1;
                            videoFullInfo.video = videos[1];
                        }
                    } else if (videos.length == 1) {
                        videoFullInfo.video = videos[0];
                    }

                    // Set even when the window was empty; the video is still null then, which
                    // leads to 1025 below.
                    videoFullInfo.currentEpisode = params.episode;
                }
            }

            // подгружаем полную информацию и контекст
            if (videoFullInfo.video != null) {
                // The RPC context is created from the video id before the full content request,
                // which uses it.
                videoFullInfo.rpcContext = BaseRpcContextCreator.create(videoFullInfo.video.id);
                videoFullInfo.videoFull = IviJsonRpc.getContent(videoFullInfo.video.id, videoFullInfo.rpcContext, Database.getInstance());

                DownloadsInfoProvider infoProvider = new DownloadsInfoProvider();
                DownloadVideoInfo vinfo = infoProvider.getVideo(videoFullInfo.video.id);

                // для загруженного видео подставляем локальный файл
                if (vinfo != null && vinfo.status == DownloadVideoStatus.STATUS_DOWNLOADED) {
                    // Swaps in the downloaded file so playback uses the local copy for that
                    // format.
                    setLocalFile(videoFullInfo.videoFull, vinfo.iviFile);
                }

                // отправляем сообщение
                Presenter.getInst().sendViewMessage(1024, videoFullInfo);

            } else {
                Presenter.getInst().sendViewMessage(1025);
            }
        } catch (Exception e) {
            L.e(e);
            Presenter.getInst().sendViewMessage(1025);
        }
    }

    /**
     * Builds the video reply from downloads only. Each case fills a single-file VideoFull from the
     * stored file, and any lookup miss ends with 1022.
     */
    private void requestVideoFullInfoLocal(final VideoFullRequestParams params) {
        DownloadsInfoProvider infoProvider = new DownloadsInfoProvider();
        ContentFullInfo contentFullInfo = params.contentFullInfo;
        ShortContentInfo contentInfo = contentFullInfo.contentInfo;

        // Формирование контекста
        final VideoFullInfo videoFullInfo = new VideoFullInfo();

        // Подготовка данных
        if (contentInfo.isVideo) {
            // если это видео - то возьмем просто его данные
            DownloadVideoInfo vinfo = infoProvider.getVideo(contentInfo.id);
            if (vinfo == null) {
                Presenter.getInst().sendViewMessage(1022);
                return;
            }

            videoFullInfo.video = vinfo.video;
            videoFullInfo.videoFull = new VideoFull();
            videoFullInfo.videoFull.title = contentInfo.title;
            videoFullInfo.videoFull.files = new IviFile[] { vinfo.iviFile };
            videoFullInfo.rpcContext = BaseRpcContextCreator.create(videoFullInfo.video.id);
        } else {
            // если это компиляция - то это либо сериал, либо набор видео
            List<DownloadVideoInfo> videos = infoProvider.getDownloadedEpisodes(contentInfo.id);
            if (videos == null || videos.size() == 0) {
                Presenter.getInst().sendViewMessage(1022);
                return;
            }

            // For a series only episodes of the requested season count, kept in the order the
            // downloads provider returned them. The episode number is an index into that filtered
            // list.
            if (contentInfo.seasons_count > 0) {
                // если это сериал - то нужно достать видео для конкретного сезона
                List<DownloadVideoInfo> seasonVideos = new ArrayList<DownloadVideoInfo>();

                for (DownloadVideoInfo video : videos) {
                    if (video.video.season == params.season) {
                        seasonVideos.add(video);
                    }
                }
                videos = seasonVideos;
            }

            // Stops when the requested index is beyond the downloaded episodes of that season.
            if (params.episode >= videos.size()) {
                Presenter.getInst().sendViewMessage(1022);
                return;
            }

            DownloadVideoInfo vinfo = videos.get(params.episode);

            videoFullInfo.video = vinfo.video;
            videoFullInfo.videoFull = new VideoFull();
            videoFullInfo.videoFull.title = contentInfo.title;
            videoFullInfo.videoFull.files = new IviFile[] { vinfo.iviFile };
            videoFullInfo.rpcContext = BaseRpcContextCreator.create(videoFullInfo.video.id);
            // At either end the missing neighbour is -1. For example, with 3 downloaded episodes,
            // episode 2 gives prev 1 and next -1.
            videoFullInfo.prevEpisode = params.episode != 0 ? params.episode - 1 : -1;
            videoFullInfo.currentEpisode = params.episode;
            videoFullInfo.nextEpisode = params.episode + 1 < videos.size() ? params.episode + 1 : -1;
        }

        // Отсылаем данные
        Presenter.getInst().sendViewMessage(1024, videoFullInfo);
    }

    /**
     * Window around the current episode: episode 0 asks for 0..1, episode 4 asks for 3..5. An
     * empty or null result becomes null.
     */
    private Video[] getEpisodes(int compilationId, int season, int currentEpisode) throws IOException, JSONException {
        int from = currentEpisode > 0 ? currentEpisode - 1 : currentEpisode;
        int to = currentEpisode + 1;
        Video[] videos = Requester.getVideoFromCompilation(compilationId, season, from, to);
        if (videos == null || videos.length <= 0) {
            videos = null;
        }
        return videos;
    }

    /**
     * Same window as getEpisodes, limited to favourites with the fixed "AVOD" argument and the
     * current session. An empty result becomes an empty array, so callers can loop over it
     * directly.
     */
    private Video[] getFavoritesEpisodes(int compilationId, int season, int currentEpisode)
            throws IOException, JSONException {
        int from = currentEpisode > 0 ? currentEpisode - 1 : currentEpisode;
        int to = currentEpisode + 1;
        Video[] videos = Requester.getFavoritesVideoFromCompilation(compilationId, season, from, to, "AVOD", Utils.getSession());
        if (videos == null || videos.length <= 0) {
            videos = new Video[0];
        }
        return videos;
    }

    @Override
    public Object getStatus() {
        return null;
    }

    /**
     * Matches by id. After the first match the inner loop stops, so if an id appears twice in
     * videos only the first copy is marked.
     */
    private void fillFavorites(final Video[] favoriteVideos, final Video[] videos) {
        for (Video favorite : favoriteVideos) {
            for (Video video : videos) {
                if (favorite.id == video.id) {
                    video.isFavorite = true;
                    break;
                }
            }
        }
    }

    /**
     * Every server file whose content_format equals the downloaded file's format is replaced.
     * Files in other formats are left as they are.
     */
    private void setLocalFile(VideoFull info, IviFile file) {
        int size = info.files.length;
        for (int i = 0; i < size; i++) {
            if (info.files[i].content_format.equals(file.content_format)) {
                info.files[i] = file;
            }
        }
    }
}
