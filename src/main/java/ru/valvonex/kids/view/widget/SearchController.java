/*
 * Shows and hides a search overlay in MainActivity and connects its text field to a
 * SearchInputWatcher and an autocomplete adapter. On tablets the overlay is a screenshot of the
 * base view. On phones the search layout replaces the action bar child, and the old child is kept
 * in mActionBarView until closeSearch restores it. Text changes go to the watcher, which calls
 * back onSearchIsInput, onSearchEmpty and onResult, and results are appended to the adapter on the
 * UI thread with duplicate titles skipped. Closing reports to OnSearchListener, and Enter also
 * reports the typed word with the isFromSearchFragment flag.
 */
package ru.valvonex.kids.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.utils.Utils;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.MainActivity;
import ru.valvonex.kids.view.widget.search.AutocompleteAdapter;
import ru.valvonex.kids.view.widget.search.SearchInputWatcher;

/**
 * Контроллер для поиска.
 *
 */
public class SearchController implements View.OnClickListener, SearchInputWatcher.OnSearchResultListener, SearchInputWatcher.OnSearchInputListener, OnItemClickListener<ShortContentInfo> {

    private final MainActivity mActivity;

    /**
     * Phone only: the action bar child that the search layout replaced; a non-null value is what
     * marks the search as open there.
     */
    private View mActionBarView = null;

    private SearchInputWatcher mSearchInputWatcher;
    private AutocompleteAdapter mAdapter;
    private AutoCompleteTextView mAutoCompleteTextView;

    private OnSearchListener mOnSearchListener;
    /**
     * Set by openSearch and passed out when Enter is pressed; the outside tap, the item choice and
     * the Enter path reset it to false after closing.
     */
    private boolean isFromSearchFragment = false;

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        mOnSearchListener = onSearchListener;
    }

    public SearchController(final MainActivity activity) {
        mActivity = activity;
        mSearchInputWatcher = new SearchInputWatcher();
        mSearchInputWatcher.setOnSearchResultListener(this);
        mSearchInputWatcher.setOnSearchInputListener(this);

        // Starts empty; onResult appends to it, and openSearch and short input clear it together
        // with completes.
        mAdapter = new AutocompleteAdapter(activity, new ShortContentInfo[0]);
        mAdapter.setNotifyOnChange(true);
        mAdapter.setOnItemClickListener(this);
        // First lookup only; on phones openSearch looks the field up again after inflating the
        // search action bar.
        mAutoCompleteTextView = (AutoCompleteTextView) activity.findViewById(R.id.search_text);
    }

    public void openSearch() {
        openSearch(false, null);
    }

    public void openSearch(boolean fromSearchFragment) {
        openSearch(fromSearchFragment, null);
    }

    /**
     * Both layouts end the same way: the voice and clear buttons are wired, the watcher and Enter
     * listener are attached, the lists are emptied and the keyboard opens on the field.
     */
    public void openSearch(boolean fromSearchFragment, String searchWord) {
        isFromSearchFragment = fromSearchFragment;

        if (BaseUtils.isTablet()) {
            final View baseView = mActivity.findViewById(R.id.base_view);
            final Bitmap screenshot = Utils.getViewScreenshot(baseView);
            mActivity.findViewById(R.id.screenshot_background).setOnClickListener(this);
            final View screenshotView = mActivity.findViewById(R.id.screenshot_view);
            screenshotView.setVisibility(View.VISIBLE);
            final View imageView = mActivity.findViewById(R.id.screenshot_image);
            BaseUtils.setBackground(imageView, new BitmapDrawable(mActivity.getResources(), screenshot));
        } else {
            final View view = mActivity.findViewById(R.id.screenshot_background);
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
            // Saving the current first child lets closeSearch put it back, and makes isSearchOpen
            // report true on phones.
            final ViewGroup container = (ViewGroup) mActivity.getActionBarContainer();
            mActionBarView = container.getChildAt(0);
            mActivity.setActionBarView(R.layout.action_bar_search);

            // setActionBarView inflates a new layout, so the field must be fetched from it rather
            // than reused.
            mAutoCompleteTextView = (AutoCompleteTextView) mActivity.findViewById(R.id.search_text);
        }

        mActivity.findViewById(R.id.action_button_voice).setOnClickListener(this);
        mActivity.findViewById(R.id.action_button_clear).setOnClickListener(this);
        // closeSearch removes this listener again.
        mAutoCompleteTextView.addTextChangedListener(mSearchInputWatcher);
        mAutoCompleteTextView.setOnEditorActionListener(mActionListener);
        mAdapter.clear();
        // Cleared with the adapter so the title list used for de-duplication matches what the
        // adapter shows.
        completes.clear();
        mAutoCompleteTextView.setAdapter(mAdapter);

        ViewUtils.setFocusOnViewAndOpenKeyboard(mActivity, mAutoCompleteTextView);

        // Set after the watcher is attached, so a preset word goes through the same input
        // callbacks as typed text.
        if (!TextUtils.isEmpty(searchWord)) {
            mAutoCompleteTextView.setText(searchWord);
        }
    }

    public void closeSearch() {
        // Returns early when nothing is open, so the phone branch never re-adds a null action bar
        // view.
        if (!isSearchOpen()) return;

        // Detaching the watcher before clearing the field keeps the empty text away from it, so
        // getCurrentText below still gives the last typed word.
        mAutoCompleteTextView.removeTextChangedListener(mSearchInputWatcher);
        mAutoCompleteTextView.setText("");

        hideKeyboard();

        mAdapter.clear();

        if (BaseUtils.isTablet()) {
            mActivity.findViewById(R.id.screenshot_view).setVisibility(View.GONE);
        } else {
            final View view = mActivity.findViewById(R.id.screenshot_background);
            view.setVisibility(View.GONE);
            final ViewGroup container = (ViewGroup) mActivity.getActionBarContainer();
            container.removeAllViews();
            // Restores the action bar child saved by openSearch; clearing the field afterwards
            // marks the search closed on phones.
            container.addView(mActionBarView);
            mActionBarView = null;
        }
        if (mOnSearchListener != null) {
            mOnSearchListener.onSearchClose(mSearchInputWatcher.getCurrentText());
        }
    }

    /**
     * Tablets judge by the overlay's visibility, phones by whether a saved action bar view exists.
     */
    public boolean isSearchOpen() {
        if (BaseUtils.isTablet()) {
            final View screenshotView = mActivity.findViewById(R.id.screenshot_view);
            return screenshotView.getVisibility() == View.VISIBLE;
        } else {
            return mActionBarView != null;
        }
    }

    public void setVoiceSearchResults(List<String> results) {
        // Only the first recognition result is used, so the list must hold at least one entry.
        final String result = results.get(0);
        mAutoCompleteTextView.setText(result);
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        switch (viewId) {
            case R.id.action_button_voice:
                openVoiceSearch();
                break;
            case R.id.action_button_clear:
                mAutoCompleteTextView.setText("");
                break;
            // A tap on the dimmed background outside the field ends the search.
            case R.id.screenshot_background:
                closeSearch();
                isFromSearchFragment = false;
                break;
            default:
                break;
        }
    }

    /**
     * The titles in the adapter, so a title is added once; cleared with the adapter when the search
     * opens or the text gets shorter than 3 characters.
     */
    List<String> completes = new ArrayList<>();

    @Override
    public void onResult(final String searchWord, final ShortContentInfo[] items) {

        // Posted to the UI thread because the adapter and text field are changed here.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final ShortContentInfo[] listItems;

                // With no results, a single item whose only field is the search word is shown and
                // the adapter is switched to its empty mode.
                if (ArrayUtils.isEmpty(items)) {
                    mAdapter.setEmptyItemEnable();
                    listItems = new ShortContentInfo[]{createDefautlItem(searchWord)};
                } else {

                    mAdapter.setEmptyItemDisable();
                    listItems = items;
                }

                // Adds only unseen titles, so results pile up until cleared: with completes
                // holding "Cat" and items titled "Cat" and "Dog", only "Dog" is added.
                for (int i = 0; i < listItems.length; i++) {
                    if (!completes.contains(listItems[i].title)) {
                        completes.add(listItems[i].title);
                        mAdapter.add(listItems[i]);
                    }
                }

                // Only a result for the text still in the field refreshes it; newer input is kept.
                if (searchWord.equals(mAutoCompleteTextView.getText().toString())) {
                    mAutoCompleteTextView.setText(searchWord);
                    // Rewriting the text moves the cursor, so it is put back after the last
                    // character.
                    mAutoCompleteTextView.setSelection(searchWord.length());
                }
            }

            private ShortContentInfo createDefautlItem(String title) {
                final ShortContentInfo item = new ShortContentInfo();
                item.title = title;
                return item;
            }
        });

    }


    @Override
    public void onSearchEmpty() {
        clearSearchField();
    }

    @Override
    public void onSearchIsInput(String currentText) {
        setSearchField();

        // Fewer than three characters drop every suggestion: "ca" clears the list, "cat" keeps it.
        if (currentText.length() < 3) {
            mAdapter.clear();
            completes.clear();
        }
    }

    @Override
    public void onItemClick(View v, ShortContentInfo item) {
        closeSearch();
        isFromSearchFragment = false;

        // Videos open the player directly; anything else opens the serial screen.
        if (item.isVideo) {
            VideoPlayerActivity.start(mActivity, item, null);
        } else {
            ViewUtils.openSerialFragment(mActivity, item);
        }
    }

    private void hideKeyboard() {
        final View v = mActivity.findViewById(R.id.search_text);
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when a search field is found.
        if (v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private TextView.OnEditorActionListener mActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only Enter key events start a search; a null event or another key returns false and
            // leaves the default handling in place.
            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                onSearchClick();
                return true;
            }

            return false;
        }

        private void onSearchClick() {
            // Read before closeSearch, which empties the field.
            final String searchWord = mSearchInputWatcher.getCurrentText();
            closeSearch();
            if (mOnSearchListener != null) {
                mOnSearchListener.onSearchClick(searchWord, isFromSearchFragment);
            }
            isFromSearchFragment = false;
        }
    };

    private void openVoiceSearch() {
        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        try {
            mActivity.startActivityForResult(intent, MainActivity.REQUEST_CODE_VOICE_SEARCH);
        } catch (Exception e) {
            Toast.makeText(mActivity,
                    R.string.voice_search_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shown while text is present: the voice button gives way to the clear button, and phones
     * switch to the filled input background; clearSearchField below reverses it.
     */
    private void setSearchField() {
        if (mActivity == null) return;
        if (!isSearchOpen()) return;
        mActivity.findViewById(R.id.action_button_voice).setVisibility(View.GONE);
        mActivity.findViewById(R.id.action_button_clear).setVisibility(View.VISIBLE);
        if (!BaseUtils.isTablet()) {
            final View actionButtons = mActivity.findViewById(R.id.action_buttons);
            actionButtons.setBackgroundResource(R.drawable.search_input_fill);
        }
    }

    private void clearSearchField() {
        if (mActivity == null) return;
        if (!isSearchOpen()) return;
        if (!BaseUtils.isTablet()) {
            final View actionButtons = mActivity.findViewById(R.id.action_buttons);
            actionButtons.setBackgroundResource(R.drawable.search_input);
        }
        mActivity.findViewById(R.id.action_button_clear).setVisibility(View.GONE);
        mActivity.findViewById(R.id.action_button_voice).setVisibility(View.VISIBLE);
    }

    /**
     * Receives a search ended with Enter, with the word and origin flag, and every close with the
     * last typed text.
     */
    public interface OnSearchListener {
        void onSearchClick(String searchWord, boolean isFromSearchFragment);

        void onSearchClose(String searchWord);
    }
}
