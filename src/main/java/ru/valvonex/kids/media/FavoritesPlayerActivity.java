/*
 * Runs the video player in favorites mode. Static start methods put a content id, a compilation
 * flag and, for compilations, a season and episode into intent extras, together with a
 * recommendation array. On creation the extras are read back, and the recommendations are rotated
 * so that items after the current one come first and the current one comes last. When playback
 * ends, onFinish picks the next episode or the first related item and relaunches this activity for
 * it, finishing the current instance.
 */
package ru.valvonex.kids.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.SeasonContent;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.view.MainActivity;

public class FavoritesPlayerActivity extends VideoPlayerActivity {

   /**
    * Extra key for a string resource id shown on the sliding panel handle; it is read only when
    * the recommendation array is non-empty.
    */
   public static final String KEY_SLIDING_PANEL_TEXT_RES = "key_sliding_panel_text_res";

   private int contentId;
   /**
    * Starts empty so getRecommendation never returns null when the intent carries no
    * recommendations.
    */
   private ShortContentInfo[] mRecommendations = new ShortContentInfo[0];
   private int slidingPanelResId = R.string.favorites;

   public static void start(Activity mActivity, int contentId, ShortContentInfo[] mRecommendations) {
      Bundle bundle = new Bundle();
      bundle.putParcelableArray("key_recommendation_array", mRecommendations);
      start(mActivity, contentId, bundle);
   }

   public static void start(Activity mActivity, int compilationId, int season, int idVideo,
                            ShortContentInfo[] mRecommendations) {
      Bundle bundle = new Bundle();
      bundle.putParcelableArray("key_recommendation_array", mRecommendations);
      start(mActivity, compilationId, season, idVideo, bundle);
   }

   /**
    * Writes into the given bundle, so the caller's bundle is changed; null is replaced by a new
    * one. Marks the content as a single item (compilation false) and starts for a result with the
    * main screen's player request code.
    */
   public static void start(Activity activity, int contentId, Bundle args) {
      if (args == null) args = new Bundle();
      GAHelperKids.trackPlayerEvent(GAHelperKids.Event.player);
      args.putInt("extra_content_id", contentId);
      args.putBoolean("extra_compilation", false);

      Intent intent = new Intent(activity, FavoritesPlayerActivity.class);
      intent.putExtras(args);
      activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_VIDEO_PLAYER);
   }

   /**
    * Compilation variant of the launch above, adding season and episode extras and setting the
    * compilation flag to true.
    */
   public static void start(Activity activity, int compilationId, int season, int idVideo, Bundle args) {
      GAHelperKids.trackPlayerEvent(GAHelperKids.Event.player);
      if (args == null) args = new Bundle();
      args.putInt("extra_content_id", compilationId);
      args.putBoolean("extra_compilation", true);
      args.putInt("extra_season", season);
      args.putInt("extra_episode", idVideo);

      Intent intent = new Intent(activity, FavoritesPlayerActivity.class);
      intent.putExtras(args);
      activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_VIDEO_PLAYER);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Runs before super.onCreate so the recommendation array and the panel text id are already
      // set when the superclass starts.
      initDataFromIntent();
      super.onCreate(savedInstanceState);
   }

   @Override
   public void onFinish() {
      // A single video moves to the first related item. A compilation tries its next episode
      // first, then the first related item. It finishes when fewer than two related items exist (the
      // current one is the last of them) or the first is null.
      ShortContentInfo info = mContentFullInfo.contentInfo;
      if (info.isVideo && mRelatedAdapter.getCount() < 2) {
         finish();
      } else if (info.isVideo) {
         ShortContentInfo nextInfo = mRelatedAdapter.getItem(0);
         playNextContent(nextInfo);
      } else {
         boolean playNextEpisode = playNextEpisode();
         if (!playNextEpisode) {
            if (mRelatedAdapter.getCount() < 2) {
               finish();
            } else {
               ShortContentInfo nextInfo = mRelatedAdapter.getItem(0);
               if (nextInfo == null) {
                  finish();
               } else {
                  L.d("Next video :", nextInfo.title);
                  playNextContent(nextInfo);
               }
            }
         }
      }
   }

   @Override
   protected ShortContentInfo[] getRecommendation() {
      return mRecommendations;
   }

   @Override
   protected boolean isLoadOnlyFavorites() {
      return true;
   }

   @Override
   protected int getSlidingPanelText() {
      return slidingPanelResId;
   }

   @Override
   protected void startVideoFromGallery(int mCurItem) {
      // Relaunches for the tapped related item without finishing this one; a compilation opens at
      // the season from getSeason and episode 0.
      ShortContentInfo info = mRelatedAdapter.getItem(mCurItem);
      if (info.isVideo) {
         FavoritesPlayerActivity.start(this, info.id, mRecommendations);
      } else {
         FavoritesPlayerActivity.start(this, info.id, getSeason(info), 0, mRecommendations);
      }
   }

   private void initDataFromIntent() {
      Intent intent = getIntent();
      final Bundle bundle = intent.getExtras();
      // Without extras the content id stays 0 and the defaults remain.
      if (bundle == null) return;
      contentId = bundle.getInt("extra_content_id");

      Parcelable[] content = bundle.getParcelableArray("key_recommendation_array");
      // Elements are cast one by one because getParcelableArray returns a Parcelable[], which
      // cannot be cast to ShortContentInfo[] as a whole.
      if (!ArrayUtils.isEmpty(content)) {
         final ShortContentInfo[] temp = new ShortContentInfo[content.length];
         for (int i = 0; i < temp.length; i++) {
            temp[i] = (ShortContentInfo) content[i];
         }
         mRecommendations = getSortedArray(contentId, temp);
         slidingPanelResId = bundle.getInt(KEY_SLIDING_PANEL_TEXT_RES, R.string.favorites);
      }
   }

   /**
    * Rotates the array around the first item whose id matches: items after it, then items before
    * it, then the match itself. Example: ids 1,2,3,4 with contentId 3 give 4,1,2,3. Later
    * duplicates of that id land in the after-part. If no id matches, the order stays as given and
    * null is appended last.
    */
   private ShortContentInfo[] getSortedArray(int contentId, ShortContentInfo[] temp) {
      boolean isIdEqual = false;
      ShortContentInfo curInfo = null;
      List<ShortContentInfo> wasPlayed = new ArrayList<>();
      List<ShortContentInfo> inQueue = new ArrayList<>();
      for (int i = 0; i < temp.length; i++) {
         ShortContentInfo temInfo = temp[i];
         if (!isIdEqual && temInfo.id == contentId) {
            isIdEqual = true;
            curInfo = temInfo;
         } else if (isIdEqual) {
            inQueue.add(temInfo);
         } else
            wasPlayed.add(temInfo);
      }
      LinkedList<ShortContentInfo> listInfos = new LinkedList<>();
      listInfos.addAll(inQueue);
      listInfos.addAll(wasPlayed);
      listInfos.add(curInfo);
      ShortContentInfo[] infos = new ShortContentInfo[listInfos.size()];
      listInfos.toArray(infos);
      return infos;
   }

   /**
    * Starts a new instance for the next item and finishes this one, so playing through a list does
    * not stack players.
    */
   private void playNextContent(ShortContentInfo contentInfo) {
      if (contentInfo.isVideo) {
         FavoritesPlayerActivity.start(this, contentInfo.id, mRecommendations);
      } else {
         FavoritesPlayerActivity.start(this, contentInfo.id, getSeason(contentInfo), 0, mRecommendations);
      }
      finish();
   }

   /**
    * Returns the first season's name parsed as an int, or 0 when the item reports no seasons; a
    * non-numeric name makes Integer.parseInt throw NumberFormatException.
    */
   private int getSeason(ShortContentInfo contentInfo) {
      int season = 0;
      if (contentInfo.seasons_count > 0) {
         SeasonContent[] seasonContents = contentInfo.seasons_content_total.seasonContents;
         season = Integer.parseInt(seasonContents[0].name);
      }
      return season;
   }

}
