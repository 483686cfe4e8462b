/*
 * AsyncTask base for loading an array of videos. Subclasses fetch in doInBackground, and
 * onPostExecute hands the result, which may be null or empty, to the optional listener on the main
 * thread.
 */
package ru.valvonex.kids.model.runnables;

import android.os.AsyncTask;

import ru.valvonex.framework.model.value.Video;

public abstract class AbstractEpisodesLoader extends AsyncTask<Void, Void, Video[]> {
    private OnEpisodesLoadListener mListener;

    public void setOnEpisodesLoadListener(OnEpisodesLoadListener mListener) {
        this.mListener = mListener;
    }

    @Override
    protected void onPostExecute(Video[] videos) {
        super.onPostExecute(videos);
        if (mListener != null) {
            mListener.onEpisodesLoaded(videos);
        }
    }

    public interface OnEpisodesLoadListener {
        void onEpisodesLoaded(Video[] videos);
    }
}
