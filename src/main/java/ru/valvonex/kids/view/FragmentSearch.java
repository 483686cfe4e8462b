/*
 * Shows search results for a word passed in the arguments as a grid of posters, loading them page
 * by page through the Presenter. onCreate builds an empty adapter and asks for page 0 with model
 * message 1018. Each 1019 reply replaces mSearchInfo and rebuilds the list, and onScroll asks for
 * the next page when the end of the list is visible. Touching the search field hands its word to
 * openSearchInput and empties it, and message 1026 writes a word back into the field. mSearchInfo
 * is shared by onCreate, onScroll and the reply handler and carries the paging state.
 */
package ru.valvonex.kids.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.hippoapp.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.List;

import ru.valvonex.child.R;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.kids.media.VideoPlayerActivity;
import ru.valvonex.kids.model.GAHelperKids;
import ru.valvonex.kids.model.SearchInfo;
import ru.valvonex.kids.utils.ViewUtils;
import ru.valvonex.kids.view.widget.ListItemAdapter;
import ru.valvonex.kids.view.widget.ListItemIndent;
import ru.valvonex.kids.view.widget.ListItemSearchEmpty;
import ru.valvonex.kids.view.widget.OnItemClickListener;

public class FragmentSearch extends MainListFragment implements OnItemClickListener<ShortContentInfo>, Handler.Callback {
    /**
     * Argument key under which the creator passes the search word; onCreate reads it.
     */
    public static final String KEY_SEARCH_WORD = "key_search_word";

    private AutoCompleteTextView mAutoCompleteTextView;

    /**
     * Replaced whole by every 1019 reply; its isLoading, canLoadingElse and lastLoadedPage fields
     * decide in onScroll whether another page is requested.
     */
    private SearchInfo mSearchInfo;
    private ListItemAdapter mAdapter;

    @Override
    public int getName() {
        return MainActivity.FRAGMENT_SEARCH;
    }

    @Override
    public void onStart() {
        super.onStart();
        Presenter.getInst().subscribe(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GAHelperKids.trackScreen(GAHelperKids.Screen.search);

        final Bundle bundle = getArguments();
        // The fragment must be created with an arguments bundle; Bundle.getString gives null when
        // the key is absent.
        final String searchWord = bundle.getString(KEY_SEARCH_WORD);

        mSearchInfo = new SearchInfo(searchWord);
        final List<IListItem> items = new ArrayList<IListItem>();
        // The adapter is created here with an empty list, so onCreateView can attach it before any
        // result has arrived.
        mAdapter = new ListItemAdapter(items, getLayoutInflater());

        // The second argument is the page number; onScroll sends the same message code with later
        // pages.
        Presenter.getInst().sendModelMessage(1018, 0, 0, mSearchInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search, null);

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnScrollListener(this);
        mListView.setAdapter(mAdapter);

        setTopPanelShadowEnable();

        // Both branches wire the search field the same way and differ only in where it lives: the
        // tablet top panel or the phone action bar.
        if (BaseUtils.isTablet()) {
            setTopPanelView(view, R.layout.panel_search);
            setTopPanelTitle(view, R.string.title_search_result, R.drawable.search);
            mAutoCompleteTextView = (AutoCompleteTextView) getTopPanelView(view).findViewById(R.id.search_text);
            mAutoCompleteTextView.setText(mSearchInfo.getSearchWord());
            mAutoCompleteTextView.setOnTouchListener(mTouchListener);
        } else {
            setActionBarView(R.layout.action_bar_search);
            mAutoCompleteTextView = (AutoCompleteTextView) getActionBarView().findViewById(R.id.search_text);
            mAutoCompleteTextView.setText(mSearchInfo.getSearchWord());
            mAutoCompleteTextView.setOnTouchListener(mTouchListener);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Presenter.getInst().unsubscribe(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // load the next page once the end of the list is reached
        if (firstVisibleItem + visibleItemCount == totalItemCount && mSearchInfo != null
                && !mSearchInfo.isLoading && mSearchInfo.canLoadingElse) {
            final int loadingPage = mSearchInfo.lastLoadedPage + 1;
            Presenter.getInst().sendModelMessage(1018, loadingPage, 0, mSearchInfo);
        }
    }

    @Override
    public void onItemClick(View v, ShortContentInfo info) {
        if (info.isVideo) {
            VideoPlayerActivity.start(getActivity(), info, null);
        } else {
            ViewUtils.openSerialFragment(this, info);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1019:
                putSearchRequest(msg);
                break;
            case 1026:
                closeSearch(msg);
                break;
        }
        return false;
    }

    private void putSearchRequest(Message msg) {
        // Taking the reply's object means the paging flags always come from the model rather than
        // from local bookkeeping.
        mSearchInfo = (SearchInfo) msg.obj;
        mAdapter.setData(getItems());
    }

    private List<? extends IListItem> getItems() {
        final List<IListItem> items = new ArrayList<IListItem>();
        // When there are no results, the list is a single ListItemSearchEmpty row instead of an
        // empty grid.
        if (mSearchInfo.hasItems()) {
            addContentBlock(items);
        } else {
            items.add(new ListItemSearchEmpty());
        }

        return items;
    }

    private void addContentBlock(List<IListItem> items) {
        // Tablets get a leading indent row and 5 posters per grid row; phones get 3 per row and no
        // indent.
        if (BaseUtils.isTablet()) {
            items.add(new ListItemIndent());
            ViewUtils.makeGridPosters(items, mSearchInfo.getItems(), this, 5, this);
        } else {
            ViewUtils.makeGridPosters(items, mSearchInfo.getItems(), this, 3, this);
        }
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is acted on. On tablets the top-panel input is hidden while
            // openSearchInput runs and shown again afterwards. Returning false leaves the touch
            // for the view's own handling.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                final String searchWord = mAutoCompleteTextView.getText().toString();
                if (BaseUtils.isTablet()) {
                    final View topSearchInput = getTopPanelView(getView()).findViewById(R.id.search_input);
                    topSearchInput.setVisibility(View.INVISIBLE);
                    openSearchInput(searchWord);
                    topSearchInput.setVisibility(View.VISIBLE);
                } else {
                    openSearchInput(searchWord);
                }
                mAutoCompleteTextView.setText("");
            }
            return false;
        }
    };

    private void closeSearch(Message msg) {
        // The 1026 message must carry a String; the cursor is placed after its last character.
        final String searchWord = (String) msg.obj;
        mAutoCompleteTextView.setText(searchWord);
        mAutoCompleteTextView.setSelection(searchWord.length());
    }
}
