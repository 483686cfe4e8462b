/*
 * Waits for a pause in typing in a search field, then sends one autocomplete request to the
 * presenter. Every edit first tells the input listener whether the text is empty or not. Edits
 * that leave the text unchanged or shorter than the minimum cancel any pending request. Any other
 * edit places the text in a single reused Runnable, which is rescheduled on a Handler after
 * WAIT_TIMEOUT, so only the last edit within the window is sent. Results passed to setResult are
 * forwarded to the result listener.
 */
package ru.valvonex.kids.view.widget.search;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;

import com.hippoapp.asyncmvp.core.Presenter;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.kids.utils.BuildConfiguration;
import ru.valvonex.kids.view.widget.Watcher;

public class SearchInputWatcher extends Watcher {

    // --------------------------------------------------------------------------------
    // Inner | interfaces
    // --------------------------------------------------------------------------------

    public interface OnSearchInputListener{
        void onSearchIsInput(String text);
        void onSearchEmpty();
    }

    public interface OnSearchResultListener{
        void onResult(String text, ShortContentInfo[] result);
    }

    // --------------------------------------------------------------------------------
    // Static | constants
    // --------------------------------------------------------------------------------

    public static final String PARAM_TEXT = "text";

    /**
     * For example, "ab" (two characters) cancels any pending request, while "abc" schedules one.
     */
    public static final int COUNT_CHARS_TO_SEARCH = 3;

    // --------------------------------------------------------------------------------
    // Members
    // --------------------------------------------------------------------------------

    private int WAIT_TIMEOUT;

    private Handler handler;

    private String textBefore = "";

    private OnSearchInputListener mOnSearchInputListener;
    private OnSearchResultListener mOnSearchResultListener;

    private AutocompleteRequestSender mSender;

    // --------------------------------------------------------------------------------
    // Constructor
    // --------------------------------------------------------------------------------

    {
        // This is in milliseconds, since postDelayed takes milliseconds.
        WAIT_TIMEOUT = 1000;
        // The no-argument Handler binds to the Looper of the thread that creates the watcher, so
        // it must be created on a thread that has one; the sender then runs on that thread.
        handler = new Handler();
        mSender = new AutocompleteRequestSender();
    }

    // --------------------------------------------------------------------------------
    // Watcher
    // --------------------------------------------------------------------------------

    @Override
    public void afterTextChanged(Editable se) {
        String currentText = se.toString();

        // The listeners hear about every edit, including those later found to be too short or
        // unchanged.
        setSearchInput(currentText);

        if (isSearchDisable(currentText)){
            handler.removeCallbacks(mSender);
            // Short text is recorded too, so going back to an earlier query, such as "abc" then
            // "ab" then "abc", is not skipped as unchanged.
            textBefore = currentText;
            return;
        }

        String text = null;
        if (BuildConfiguration.setFixedSearchWord) {
            text = "Маша";
        } else {
            text = se.toString();
        }

        // When the fixed word is in use, textBefore holds that word rather than the typed text, so
        // the next comparison is made against it.
        textBefore = text;
        mSender.setText(text);

        // Removing before posting restarts the delay, so a burst of edits produces one request
        // carrying the latest text.
        handler.removeCallbacks(mSender);
        handler.postDelayed(mSender, WAIT_TIMEOUT);

    }

    // --------------------------------------------------------------------------------
    // Public
    // --------------------------------------------------------------------------------

    public void setOnSearchInputListener(OnSearchInputListener onSearchInputListener) {
        mOnSearchInputListener = onSearchInputListener;
    }

    private void setSearchInput(String text) {
        if (mOnSearchInputListener != null) {
            if (text.length() == 0) {
                mOnSearchInputListener.onSearchEmpty();
            } else {
                mOnSearchInputListener.onSearchIsInput(text);
            }
        }
    }

    public void setOnSearchResultListener(OnSearchResultListener onSearchResultListener) {
        mOnSearchResultListener = onSearchResultListener;
    }

    public void setResult(String text, ShortContentInfo[] shortContents) {
        if (mOnSearchResultListener != null) {
            mOnSearchResultListener.onResult(text, shortContents);
        }
    }

    public String getCurrentText(){
        return textBefore;
    }

    // --------------------------------------------------------------------------------
    // Private
    // --------------------------------------------------------------------------------

    private boolean isSearchDisable(String newText){
        return newText.equals(textBefore) || (newText.length() < COUNT_CHARS_TO_SEARCH);
    }

    private class AutocompleteRequestSender implements Runnable {

        private String text;

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            Bundle data = new Bundle();
            data.putString(PARAM_TEXT, text);
            // The text is wrapped in a Bundle under PARAM_TEXT and sent with this watcher as the
            // target object.
            Presenter.getInst().sendModelMessage(1017, 0, 0, SearchInputWatcher.this, data);
        }
    }
}
