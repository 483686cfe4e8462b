/*
 * Announces through FbPublishManager that a film or series is being watched and keeps that
 * announcement in step with playback. The manager is created on first use, and its callback stores
 * the published record id or clears isPosted on error. onTick announces after the position passes
 * the threshold. updateFbWatch later updates or deletes that record, and postOnFbWall makes a
 * separate wall post.
 */
package ru.valvonex.framework.social;

import android.content.Context;

import ru.valvonex.framework.utils.L;

public class FBPoster{

    final private Context context;
    private FbPublishManager fbManager;
    private boolean isPosted = false;
    private String currentFbRecordId = "";
    final static int TIME_TO_SOCIAL_POST = 10000;

    public FBPoster(Context context) {
        super();
        this.context = context;
    }

    /**
     * Acts only once a record id has arrived. If less than half has been watched, the announcement
     * is deleted; otherwise it is updated with the position. For example, pos 30000 of 100000
     * gives 0.3 and deletes, while pos 60000 gives 0.6 and updates.
     */
    public void updateFbWatch(int pos, int duration){
        if(isPosted && currentFbRecordId!=null && currentFbRecordId.length()>0 && fbManager != null){

            float passRation = (float)pos/(float)duration;
            if(passRation < 0.5){
                L.e("deleting watch announce");
                fbManager.deleteWatchAnnounce(currentFbRecordId);
            }
            else{
                fbManager.updateWatchAnnounce(pos, currentFbRecordId);
                L.e("updating watch announce");
            }
        }
    }

    public void onTick(int pos, int duration, boolean isFilm, String filmName){

        if (pos >= TIME_TO_SOCIAL_POST && !isPosted  ) {

            // Set before publishing so later ticks don't announce again; the error callback clears
            // it so a later tick retries.
            isPosted = true;

            if (fbManager == null) {
                fbManager = new FbPublishManager(context,
                        new FbPublishManager.OnGraphPublishedListener() {
                            @Override
                            public void onGraphPublished(String recordId) {
                                currentFbRecordId = recordId;
                            }

                            @Override
                            public void onError() {
                                isPosted = false;
                            }
                        });
            }
            // Type 0 is sent for films and 2 otherwise, and the duration is divided by 1000 with
            // integer truncation.
            int type = isFilm ? 0 : 2;
            fbManager.createWatchAnnounce(type, filmName, duration / 1000);
        }
    }

    public void postOnFbWall(String requestTitle, String message, String media) {
        // Uses the same callback as onTick, so a wall post's record id also becomes
        // currentFbRecordId.
        if (fbManager == null) {
            fbManager = new FbPublishManager(context,
                    new FbPublishManager.OnGraphPublishedListener() {
                        @Override
                        public void onGraphPublished(String recordId) {
                            currentFbRecordId = recordId;
                        }
                        @Override
                        public void onError() {
                            isPosted = false;
                        }
                    });
        }

        fbManager.postOnWall(requestTitle, message, media);
    }
}
