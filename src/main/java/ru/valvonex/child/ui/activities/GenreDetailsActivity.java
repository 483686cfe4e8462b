/*
 * Shows the videos of the genre stored in the filter. It uses the same news-then-popular paging as
 * the main catalog, but passes the genre id to each request, asks for a smaller news batch and
 * titles the view with the genre's Title. Unlike the catalog, it has no promotions and no retries:
 * a load or playback error shows the connection message and closes the screen. The flags
 * mNewsLoaded, mLoading and mAllLoaded route and guard responses in onRecieved in the same way.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ru.valvonex.child.R;
import ru.valvonex.child.data.DataService;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.views.GenreDetailsView;
import ru.valvonex.child.ui.views.PlayHelper;
import ru.valvonex.child.ui.views.SelectorView;
import ru.valvonex.child.utils.ErrorHandler;
import ru.valvonex.child.utils.IviConnectException;

public class GenreDetailsActivity extends BaseFragmentActivity implements GenreDetailsView.ScrollHandler, DataService.OnListDataRecieved<Video> {
	private GenreDetailsView mView;
	private Activity self;
	private List<Video> mNews;
	private List<Video> mPopular;
	private boolean mNewsLoaded = false;
	private boolean mLoading = false;
	private boolean mAllLoaded = false;

	public GenreDetailsActivity() {
		super("GenreCatalog");
	}

	public static void runActivity(Activity context) {
		Intent intent = new Intent(context, GenreDetailsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flags are reset so each creation starts with a news request whose reply onRecieved
		// treats as news.
		mNewsLoaded = false;
		mLoading = false;
		mAllLoaded = false;

		mView = new GenreDetailsView(getApplicationContext());
		// Title, genre id and the age and gender filters are all read from the shared application
		// filter at creation and request time.
		mView.setTitle(mApp.filter().getGenre().Title);
		mView.setPlayer(new GenreCatalogPlayer());
		mView.setScrollHandler(this);
		mNews = new ArrayList<Video>();
		mPopular = new Vector<Video>();
		mView.setNews(mNews);
		mView.setPopular(mPopular);

		SelectorView selector = new SelectorView(getApplicationContext(), mView, this);
		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		selector.getMenu().selectGenre();

		setContentView(selector);
		doLoadNews();
		self = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mView != null) {
            mView.dispose();
            mView = null;
        }
	}

	/**
	 * Asks for positions "0" to "4" sorted as new, with the genre id in the slot the catalog
	 * leaves empty. It neither sets mLoading nor turns on the loading indicator.
	 */
	private void doLoadNews() {
		manageTask(mApp.data().requestCategoryContent(String.valueOf(0), String.valueOf(4), DataService.VideoSortKind.New, null, mApp.filter().getGenre().getId(), "", "", "", mApp.filter().getAge(), mApp.filter().getGender(), this));
	}

	/**
	 * Example: with from 10 and a line size of 3 the range is "10" to "15", six items or two rows.
	 * The guard drops calls while a page is pending or after an empty page.
	 */
	private void doLoad(int from) {
		if(!mAllLoaded && !mLoading) {
			mLoading = true;
			mView.setLoading(true);
			manageTask(mApp.data().requestCategoryContent(String.valueOf(from), String.valueOf(from + mView.getLineSize() * PAGE_INC - 1), DataService.VideoSortKind.Pop, null, mApp.filter().getGenre().getId(), "", "", "", mApp.filter().getAge(), mApp.filter().getGender(), this));
		}
	}
	/**
	 * A non-empty first response fills news and asks for popular from position 0. An empty one
	 * marks news as loaded without starting popular paging. An empty popular page sets mAllLoaded.
	 */
	@Override
	public void onRecieved(List<Video> data) {
		mLoading = false;
		mView.setLoading(false);

		if(mNewsLoaded) {
			if(data != null && data.size() != 0) {
				mPopular.addAll(mPopular.size(), data);
				mView.updatePopularList();
			} else {
				mAllLoaded = true;
			}
		} else {
			mNewsLoaded = true;
			if(data != null && data.size() != 0) {
				mNews.addAll(mNews.size(), data);
				mView.updateNewsList();
				doLoad(mPopular.size());
			}
		}
	}

	/**
	 * Dismisses the spinner and shows the connection message through the closing variant, so a
	 * failed load ends this screen instead of retrying.
	 */
	@Override
	public void onError(IviConnectException error) {
		mSpinner.dismiss();
		showConnectionErrorMessageAndClose(getResources().getString(R.string.internet_connection_error));
	}

	@Override
	public void handleBottomScroll() {
		doLoad(mPopular.size());
	}

	/**
	 * Rows of the view's line size that make up one popular page.
	 */
	private static final int PAGE_INC = 2;
	/**
	 * Promotions are not played on this screen. A video playback error closes the screen after the
	 * message.
	 */
	private class GenreCatalogPlayer implements PlayHelper {
		@Override
		public void playPromo(Promotion promo) {}

		@Override
		public void playCatalog(Video content) {
			mSpinner.show();
			mApp.showPlayer(self, content, new ErrorHandler() {
				@Override
				public void onError(final IviConnectException error) {
					mSpinner.dismiss();
					showConnectionErrorMessageAndClose(getResources().getString(R.string.internet_connection_error));
				}
			});
		}
	}
}
