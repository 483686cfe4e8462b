/*
 * Reads and writes the download tables for the user who was current when the provider was built:
 * content rows in table_download_content_info and video rows in DownloadVideoInfo.TABLE. Most list
 * getters only build a selection and its arguments, then funnel into getVideos(String, String[]).
 * Episode lists go through getSortedVideos to get season and episode order. Once executed, the
 * trigger SQL deletes a content row when the last video row for that content and user is removed,
 * so deleting videos can also clear their content entry.
 */
package ru.valvonex.kids.model.downloads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.kids.model.database.Database;

public class DownloadsInfoProvider {

    private Database mDatabase;
    /**
     * Captured once in the constructor, so a provider keeps using the old user after the current
     * user changes. A new provider is needed to follow a user switch.
     */
    private User mUser;

    private static String TRIGGER_AFTER_VIDEO_DELETED = "trigger_after_video_deleted";
    /**
     * Fires after each delete from the video table. When no video row is left with the deleted
     * row's content_id and user_id, it deletes the matching content row. Example: if user 7 has
     * three episodes of one content, deleting the first two leaves the content row, and deleting
     * the last removes it.
     */
    public static String TRIGGER_AFTER_VIDEO_DELETED_SQL = "CREATE TRIGGER IF NOT EXISTS " +
            TRIGGER_AFTER_VIDEO_DELETED + " AFTER DELETE ON " + DownloadVideoInfo.TABLE + " WHEN " +
            "((SELECT count(*) FROM " + DownloadVideoInfo.TABLE + " WHERE " +
             DownloadVideoInfo.FULL_CONTENT_ID + "=old.content_id "
             + "AND " + DownloadVideoInfo.FULL_USER_ID + "=old.user_id"
             + ") = 0) "
             + "BEGIN "
             + " DELETE FROM table_download_content_info WHERE table_download_content_info"
             + ".content_id=old.content_id AND "
             + "table_download_content_info.user_id=old.user_id;"
             + " END;";
    /**
     * Each selection uses ? placeholders, and its arguments array must list the values in the same
     * order as the placeholders.
     */
    private static final String CONTENT_INFO_SELECTION = "content_id=? AND user_id=?";
    private static final String VIDEO_INFO_SELECTION = DownloadVideoInfo.VIDEO_ID + "=? AND "
            + DownloadVideoInfo.USER_ID + "=?";
    /**
     * getVideos(Video...) replaces %s with one ? per video.
     */
    private static final String VIDEO_INFOS_SELECTION = DownloadVideoInfo.VIDEO_ID + " IN (%s) AND "
            + DownloadVideoInfo.USER_ID + "=?";

    public DownloadsInfoProvider() {
        mDatabase = Database.getInstance();
        mUser = getUser();
    }

    /**
     * Falls back to an empty User when no one is current, so mUser is never null.
     */
    private User getUser() {
        User user = UserController.getInstance().getCurrentUser();
        return user == null ? new User() : user;
    }

    /**
     * Returns every content row for the user, or null if the query yields no cursor. An empty
     * table gives an empty list. The user id is written into the selection as a quoted literal
     * instead of a bound argument.
     */
    public List<DownloadContentInfo> getContentInfos() {
        List<DownloadContentInfo> downloadContentInfos = null;
        final SQLiteDatabase sqLiteDatabase = mDatabase.getReadableDatabase();
        final String selection = "user_id='" + mUser.id + "'";
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query("table_download_content_info", null, selection, null, null, null, null);
            if (cursor == null) return null;
            downloadContentInfos = new ArrayList<>(cursor.getCount());
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                downloadContentInfos.add(new DownloadContentInfo(cursor));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadContentInfos;
    }

    public DownloadContentInfo getContentInfo(final int contentId) {
        DownloadContentInfo downloadContentInfo = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = mDatabase.getReadableDatabase();
            String[] selectionArgs = new String[]{String.valueOf(contentId),
                    String.valueOf(mUser.id)};
            cursor = sqLiteDatabase.query(
                    "table_download_content_info",
                    null,
                    CONTENT_INFO_SELECTION,
                    selectionArgs, null, null, null);

            // Only the first matching row is used. A null result means there is no row for this
            // content and user.
            if (cursor.moveToFirst()) {
                downloadContentInfo = new DownloadContentInfo(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadContentInfo;
    }

    /**
     * Inserts a content row for the current user. insert returns -1 on failure, which maps to
     * null. On success the in-memory record is returned.
     */
    public DownloadContentInfo addContentInfo(ShortContentInfo contentInfo) {
        final DownloadContentInfo downloadContentInfo = new DownloadContentInfo();
        downloadContentInfo.userId = mUser.id;
        downloadContentInfo.contentId = contentInfo.id;
        downloadContentInfo.contentInfo = contentInfo;
        SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        long result = sqLiteDatabase.insert("table_download_content_info", null,
                downloadContentInfo.getContentValues());
        if (result < 0) {
            return null;
        }
        return downloadContentInfo;
    }

    /**
     * Matches on the record's own userId, not on mUser. Returns true when at least one row
     * changed.
     */
    public boolean updateContentInfo(DownloadContentInfo contentInfo) {
        final SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        final String[] selectionArgs = new String[]{String.valueOf(contentInfo.contentId),
                String.valueOf(contentInfo.userId)};
        final int result = sqLiteDatabase.update("table_download_content_info",
                contentInfo.getContentValues(),
                CONTENT_INFO_SELECTION, selectionArgs);
        return  result > 0;
    }

    /**
     * Deletes only from the content table, by content id and the current user. Video rows are left
     * untouched.
     */
    public boolean removeContentInfo(ShortContentInfo contentInfo) {
        SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        final String[] selectionArgs = new String[]{String.valueOf(contentInfo.id),
                String.valueOf(mUser.id)};

        int result = sqLiteDatabase.delete("table_download_content_info",
                CONTENT_INFO_SELECTION, selectionArgs);
        return result > 0;
    }

    public List<DownloadVideoInfo> getVideos() {
        final String selection = DownloadVideoInfo.USER_ID + "=?";
        final String[] selectionArgs = new String[]{String.valueOf(mUser.id)};
        return getVideos(selection, selectionArgs);
    }

    public List<DownloadVideoInfo> getRunningVideos() {
        // Running means pending, downloading or processing. With the shown constants the list is
        // (1,2,3).
        final String statuses = "(" + DownloadVideoStatus.STATUS_PENDING + ","
                + DownloadVideoStatus.STATUS_DOWNLOADING
                + "," + DownloadVideoStatus.STATUS_PROCESSING + ")";
        // a bound parameter cannot stand for an IN list, so the statuses go into the selection
        final String selection = DownloadVideoInfo.USER_ID + "=? AND "
                + DownloadVideoInfo.STATUS + " in " + statuses;
        final String[] selectionArgs = new String[]{String.valueOf(mUser.id)};
        return getVideos(selection, selectionArgs);
    }

    public List<DownloadVideoInfo> getDownloadedVideos() {
        final String selection = DownloadVideoInfo.USER_ID + "=? AND "
                + DownloadVideoInfo.STATUS + " = ?";
        final String[] selectionArgs = new String[]{String.valueOf(mUser.id),
                String.valueOf(DownloadVideoStatus.STATUS_DOWNLOADED)};
        return getVideos(selection, selectionArgs);
    }

    /**
     * Covers every status other than DOWNLOADED, including failed, paused and to-remove rows.
     */
    public List<DownloadVideoInfo> getNonDownloadedVideos() {
        final String selection = DownloadVideoInfo.USER_ID + "=? AND "
                + DownloadVideoInfo.STATUS + " <> ?";
        final String[] selectionArgs = new String[]{String.valueOf(mUser.id),
                String.valueOf(DownloadVideoStatus.STATUS_DOWNLOADED)};
        return getVideos(selection, selectionArgs);
    }

    /**
     * Episodes of one compilation for the current user, ordered by season and then episode.
     */
    public List<DownloadVideoInfo> getEpisodes(int compilationId) {
        final String selection = DownloadVideoInfo.CONTENT_ID + "=? AND "
                + DownloadVideoInfo.USER_ID + "=?";
        final String[] selectionArgs = new String[]{String.valueOf(compilationId),
                String.valueOf(mUser.id)};
        return getSortedVideos(selection, selectionArgs);
    }

    public List<DownloadVideoInfo> getNonDownloadedEpisodes(int compilationId) {
        final String selection = DownloadVideoInfo.CONTENT_ID + "=? AND "
                + DownloadVideoInfo.USER_ID + "=? AND "
                + DownloadVideoInfo.STATUS + " <> ?";
        final String[] selectionArgs = new String[]{String.valueOf(compilationId),
                String.valueOf(mUser.id), String.valueOf(DownloadVideoStatus.STATUS_DOWNLOADED)};
        return getSortedVideos(selection, selectionArgs);
    }

    public List<DownloadVideoInfo> getDownloadedEpisodes(int compilationId) {
        final String selection = DownloadVideoInfo.CONTENT_ID + "=? AND "
                + DownloadVideoInfo.USER_ID + "=? AND "
                + DownloadVideoInfo.STATUS + " = ?";
        final String[] selectionArgs = new String[]{String.valueOf(compilationId),
                String.valueOf(mUser.id), String.valueOf(DownloadVideoStatus.STATUS_DOWNLOADED)};
        return getSortedVideos(selection, selectionArgs);
    }

    /**
     * The primary key allows at most one row per video and user. Returns null when there is none.
     */
    public DownloadVideoInfo getVideo(int videoId) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase sqLiteDatabase = mDatabase.getReadableDatabase();
            final String[] selectionArgs = new String[]{String.valueOf(videoId), String.valueOf(mUser.id)};
            cursor = sqLiteDatabase.query(DownloadVideoInfo.TABLE, null, VIDEO_INFO_SELECTION, selectionArgs, null, null, null);
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
            return new DownloadVideoInfo(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Builds an IN selection with one placeholder per video and puts the user id last in the
     * arguments. Example: videos 10 and 11 give video_id IN (?,?) AND user_id=? with the arguments
     * 10, 11 and the user id. Null or empty input returns null without running a query.
     */
    public List<DownloadVideoInfo> getVideos(final Video... videos) {
        if (videos == null || videos.length == 0) return null;
        final String[] selectionQueries = new String[videos.length];
        Arrays.fill(selectionQueries, "?");

        final String[] selectionArgs = new String[selectionQueries.length + 1];
        for (int i = 0; i < videos.length; i++) {
            selectionArgs[i] = String.valueOf(videos[i].id);
        }
        selectionArgs[selectionArgs.length - 1] = String.valueOf(mUser.id);

        final String selection = String.format(VIDEO_INFOS_SELECTION, TextUtils.join(",", selectionQueries));

        return getVideos(selection, selectionArgs);
    }

    /**
     * Returns the first row with this download id for the current user, or null.
     */
    public DownloadVideoInfo getVideoByDownloadId(final long downloadId) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase sqLiteDatabase = mDatabase.getReadableDatabase();
            final String selection = DownloadVideoInfo.DOWNLOAD_ID + "=? AND "
                    + DownloadVideoInfo.USER_ID + "=?";
            final String[] selectionArgs = new String[]{String.valueOf(downloadId),
                    String.valueOf(mUser.id)};
            cursor = sqLiteDatabase.query(
                    DownloadVideoInfo.TABLE,
                    null,
                    selection,
                    selectionArgs,
                    null, null, null);
            if (cursor == null) return null;
            if (!cursor.moveToFirst()) return null;
            return new DownloadVideoInfo(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Sorts in place with DownloadVideoInfo.compareTo. A null result stays null.
     */
    private List<DownloadVideoInfo> getSortedVideos(final String selection, final String[] selectionArgs) {
        List<DownloadVideoInfo> downloadVideoInfos = getVideos(selection, selectionArgs);
        if (downloadVideoInfos != null) Collections.sort(downloadVideoInfos);
        return downloadVideoInfos;
    }

    /**
     * Shared query path for the list getters. Returns null when there is no cursor, otherwise one
     * record per row, possibly an empty list. The cursor is closed even if building a record
     * throws.
     */
    public List<DownloadVideoInfo> getVideos(String selection, String[] selectionArgs) {
        List<DownloadVideoInfo> downloadVideoInfos = null;
        SQLiteDatabase sqLiteDatabase = mDatabase.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(DownloadVideoInfo.TABLE, null, selection, selectionArgs, null, null, null);
            if (cursor == null) return null;
            downloadVideoInfos = new ArrayList<>(cursor.getCount());
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                downloadVideoInfos.add(new DownloadVideoInfo(cursor));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return downloadVideoInfos;
    }

    /**
     * insert returns -1 on failure, for example for a duplicate video_id and user_id pair, so only
     * a non-negative row id counts as success.
     */
    public boolean addVideo(final DownloadVideoInfo downloadVideoInfo) {
        SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        final long result = sqLiteDatabase.insert(DownloadVideoInfo.TABLE, null, downloadVideoInfo.getContentValues());
        return result >= 0;
    }

    /**
     * Rewrites every column of the matching row, DATE included. It matches on mUser, not on the
     * record's user_id.
     */
    public boolean updateVideo(final DownloadVideoInfo downloadVideoInfo) {
        final SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        final String[] selectionArgs = new String[]{String.valueOf(downloadVideoInfo.video_id),
                String.valueOf(mUser.id)};
        final int result = sqLiteDatabase.update(DownloadVideoInfo.TABLE,
                downloadVideoInfo.getContentValues(),
                VIDEO_INFO_SELECTION, selectionArgs);
        return  result > 0;
    }

    /**
     * Arrays.toString builds the IN list, so ids 3 and 8 give [3, 8], which is rewritten to (3,
     * 8). The ids are inlined, while the user id stays bound.
     */
    public boolean updateVideosStatus(final int status, final int... videoIds) {
        final ContentValues values = new ContentValues();
        values.put(DownloadVideoInfo.STATUS, status);
        final String idsArgs = Arrays.toString(videoIds).replace("[", "(").replace("]", ")");
        final String selection = DownloadVideoInfo.VIDEO_ID + " in " + idsArgs
                + " AND " + DownloadVideoInfo.USER_ID + "=?";
        final String[] selectionArgs = new String[]{String.valueOf(mUser.id)};
        final SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        int result = sqLiteDatabase.update(DownloadVideoInfo.TABLE, values, selection, selectionArgs);
        return result > 0;
    }

    /**
     * Matches on the record's own user_id, not on mUser.
     */
    public boolean removeVideo(DownloadVideoInfo downloadVideoInfo) {
        final String[] selectionArgs = new String[]{String.valueOf(downloadVideoInfo.video_id),
                String.valueOf(downloadVideoInfo.user_id)};
        return removeVideos(VIDEO_INFO_SELECTION, selectionArgs);
    }

    /**
     * Uses the same inlined id list as updateVideosStatus, scoped to the current user.
     */
    public boolean removeVideosByVideoIds(int[] videoIds) {
        final String idsArgs = Arrays.toString(videoIds).replace("[", "(").replace("]", ")");
        final String selection = DownloadVideoInfo.VIDEO_ID + " in " + idsArgs
                + " AND " + DownloadVideoInfo.USER_ID + "=?";
        final String[] selectionArgs = new String[]{String.valueOf(mUser.id)};
        return removeVideos(selection, selectionArgs);
    }

    /**
     * Returns true if any video row was deleted. With the trigger in place, each deleted row can
     * also remove its content row.
     */
    public boolean removeVideos(String selection, String[] selectionArgs) {
        final SQLiteDatabase sqLiteDatabase = mDatabase.getWritableDatabase();
        int result = sqLiteDatabase.delete(DownloadVideoInfo.TABLE, selection, selectionArgs);
        return result > 0;
    }
}
