/*
 * Builds the main catalog screen: a CatalogView inside a SelectorView with the main menu item
 * selected, then starts a promotions request and a first request for new videos. When the
 * new-videos batch arrives, it fills the news list and starts paging popular videos, and more
 * pages follow each time the view reports a bottom scroll. mNewsLoaded decides whether onRecieved
 * treats a response as news or as a popular page, mLoading stops overlapping page requests, and
 * mAllLoaded ends paging after an empty page. On connection errors the view is marked offline, and
 * the loadContent or loadPromo runnable retries every 5 s until the network is back.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ru.valvonex.child.IviChildApplication;
import ru.valvonex.child.R;
import ru.valvonex.child.data.DataService;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.ui.views.CatalogView;
import ru.valvonex.child.ui.views.GenreDetailsView;
import ru.valvonex.child.ui.views.PlayHelper;
import ru.valvonex.child.ui.views.SelectorView;
import ru.valvonex.child.utils.ErrorHandler;
import ru.valvonex.child.utils.IviConnectException;
import ru.valvonex.child.utils.NetworkUtils;

public class CatalogActivity extends BaseFragmentActivity implements GenreDetailsView.ScrollHandler, DataService.OnListDataRecieved<Video> {
	private CatalogView mView;
	private Activity self;
	private List<Video> mNews;
	private List<Video> mPopular;
	private boolean mNewsLoaded = false;
	private boolean mLoading = false;
	private boolean mAllLoaded = false;

	public CatalogActivity() {
		super("Catalog");
	}

	/**
	 * Starts the catalog with NEW_TASK and CLEAR_TOP, so when an instance already sits in the
	 * task, the activities above it are removed.
	 */
	public static void runActivity(Activity context) {
		Intent intent = new Intent(context, CatalogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// firstStart lives on the application and is cleared at once, so the gender prompt, or the
		// age prompt once gender is known, appears only on the first catalog creation.
		if(mApp.firstStart) {
			mApp.firstStart = false;
			if(!mApp.user().hasGender()) {
				mApp.showGender(this);
			} else if(!mApp.user().hasAge()) {
				mApp.showAge(this);
			}
		}

		// Every creation restarts the news-then-popular sequence, because onRecieved routes each
		// response by these flags.
		mNewsLoaded = false;
		mLoading = false;
		mAllLoaded = false;

		mView = new CatalogView(getApplicationContext());
		mView.setPlayHelper(new CatalogPlayer());
		mView.setScrollHandler(this);
		// These same list objects are given to the view, and onRecieved later appends to them and
		// calls updateNewsList or updatePopularList.
		mNews = new ArrayList<Video>();
		mPopular = new Vector<Video>();
		mView.setNews(mNews);
		mView.setPopular(mPopular);

		SelectorView selector = new SelectorView(getApplicationContext(), mView, this);
		selector.getMenu().selectMain();

		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		setContentView(selector);
		loadPromo();
		doLoadNews();
		self = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mView.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mView.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending retries are removed because both runnables dereference mView, which becomes null
		// just below.
		removePost(loadContent);
		removePost(loadPromo);
		if(mView != null) {
			mView.dispose();
			mView = null;
		}
	}

    /**
     * Asks for positions "0" to "9" sorted as new, with the age and gender from the filter; the
     * reply goes to onRecieved while mNewsLoaded is still false.
     */
    private void doLoadNews() {
	    mView.setLoading(true);
	    manageTask(mApp.data().requestCategoryContent(String.valueOf(0), String.valueOf(9), DataService.VideoSortKind.New, null, "", "", "", "", mApp.filter().getAge(), mApp.filter().getGender(), this));
    }

	/**
	 * Popular pages are PAGE_INC rows of the view's line size. With from 12 and 4 items per line
	 * the range is "12" to "19", eight items, matching the from + n - 1 bound.
	 */
	private void doLoad(int from) {
		if(!mAllLoaded && !mLoading) {
			mLoading = true;
			mView.setLoading(true);
			manageTask(mApp.data().requestCategoryContent(String.valueOf(from), String.valueOf(from + mView.getLineSize() * PAGE_INC - 1), DataService.VideoSortKind.Pop, null, "", "", "", "", mApp.filter().getAge(), mApp.filter().getGender(), this));
		}
	}

	/**
	 * The first response fills news and then asks for popular from position 0. If that first
	 * response is empty, mNewsLoaded still becomes true but no popular request starts until a
	 * bottom scroll or retry. Later empty pages set mAllLoaded, which blocks doLoad for the rest
	 * of this instance.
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

	@Override
	public void onError(IviConnectException error) {
	    // mLoading is cleared so the retry can pass doLoad's guard.
	    mLoading = false;
	    mView.setStateConnected(false);
        showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
        postDelayedOnce(loadContent, 5000);
	}

	@Override
	public void handleBottomScroll() {
		doLoad(mPopular.size());
	}

	/**
	 * Checks the network every 5 s. Once connected, it clears the offline state and sends the news
	 * request again, or the popular page request once news has loaded.
	 */
	private Runnable loadContent = new Runnable() {
        @Override
        public void run() {
            if(NetworkUtils.isNetworkConnected(getApplicationContext())) {
                mView.setStateConnected(true);
                if(mNewsLoaded) {
                    doLoad(mPopular.size());
                } else {
                    doLoadNews();
                }
            } else {
                postDelayedOnce(loadContent, 5000);
            }
        }
    };


    /**
     * Asks for six promotions. In onError, loadPromo used as a value names the Runnable field, not
     * this method, so the retry rechecks the network before requesting again.
     */
    private void loadPromo() {
        manageTask(IviChildApplication.getInst().data().requestPromotion(0, 6, new DataService.OnListDataRecieved<Promotion>() {
            @Override
            public void onRecieved(List<Promotion> data) {
                mView.setPromo(data);
            }

            @Override
            public void onError(IviConnectException e) {
                Log.e("CatalogActivity", "loadPromo: " + e.toString());
                mView.setStateConnected(false);
                showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
                postDelayedOnce(loadPromo, 5000);
            }
        }));
    }

    private Runnable loadPromo = new Runnable() {
        @Override
        public void run() {
            if(NetworkUtils.isNetworkConnected(getApplicationContext())) {
                mView.setStateConnected(true);
                loadPromo();
            } else {
                postDelayedOnce(loadPromo, 5000);
            }
        }
    };

    /**
     * Both play paths show the spinner before launching the player and dismiss it only on error. A
     * promo failure retries promotions, and a video failure retries the catalog content.
     */
    private class CatalogPlayer implements PlayHelper {
        @Override
        public void playPromo(Promotion promo) {
            mSpinner.show();
            mApp.showPlayer(self, promo, new ErrorHandler() {
                @Override
                public void onError(IviConnectException error) {
                    mSpinner.dismiss();
                    showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
                    mView.setStateConnected(false);
                    postDelayedOnce(loadPromo, 5000);
                }
            });
        }

        @Override
        public void playCatalog(ru.valvonex.child.data.Video content) {
            mSpinner.show();
            mApp.showPlayer(self, content, new ErrorHandler() {
                @Override
                public void onError(IviConnectException error) {
                    mSpinner.dismiss();
                    showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
                    mView.setStateConnected(false);
                    postDelayedOnce(loadContent, 5000);
                }
            });
        }
    }

	/**
	 * Rows of the view's line size that make up one popular page.
	 */
	private static final int PAGE_INC = 2;
}
