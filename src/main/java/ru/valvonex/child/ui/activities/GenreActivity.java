/*
 * Shows the genre picker inside a SelectorView with the genre menu item selected. Each of eight
 * buttons stores its Genre in the application filter and then opens the genre catalog through
 * showGenreCatalog. GenreDetailsActivity reads the genre back from that filter for its title and
 * requests. The network check during creation only shows a message; the screen still opens and the
 * buttons still work.
 */
package ru.valvonex.child.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ru.valvonex.child.R;
import ru.valvonex.child.data.Genre;
import ru.valvonex.child.ui.views.GenreView;
import ru.valvonex.child.ui.views.SelectorView;
import ru.valvonex.child.utils.NetworkUtils;

public class GenreActivity extends BaseFragmentActivity implements View.OnClickListener {
	private GenreView mView;

	public GenreActivity() {
		super("Genre");
	}

	public static void runActivity(Activity context) {
		Intent intent = new Intent(context, GenreActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = new GenreView(getApplicationContext());

		SelectorView selector = new SelectorView(getApplicationContext(), mView, this);
		selector.getMenu().selectGenre();
	
		selector.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		setContentView(selector);
		setViewListeners();
		// The check runs once, during creation.
		if (!NetworkUtils.isNetworkConnected(this)) {
			showConnectionErrorMessage(getResources().getString(R.string.internet_connection_error));
		}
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
	 * Every id wired here must also have a case in onClick, because an id without a case falls to
	 * the default branch and is ignored.
	 */
	private void setViewListeners() {
		mView.findViewById(R.id.genre_ru_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_fairy_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_west_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_kid_films_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_animal_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_anime_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_kid_songs_btn).setOnClickListener(this);
		mView.findViewById(R.id.genre_any_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.genre_ru_btn:
			mApp.filter().setGenre(Genre.RU);
			break;
		case R.id.genre_fairy_btn:
			mApp.filter().setGenre(Genre.FAIRY);
			break;
		case R.id.genre_west_btn:
			mApp.filter().setGenre(Genre.WEST);
			break;
		case R.id.genre_kid_films_btn:
			mApp.filter().setGenre(Genre.KID_FILMS);
			break;
		case R.id.genre_animal_btn:
			mApp.filter().setGenre(Genre.ANIMALS);
			break;
		case R.id.genre_anime_btn:
			mApp.filter().setGenre(Genre.ANIME);
			break;
		case R.id.genre_kid_songs_btn:
			mApp.filter().setGenre(Genre.KID_SONGS);
			break;
		case R.id.genre_any_btn:
			mApp.filter().setGenre(Genre.ANY);
			break;
		// Any other view id leaves the filter unchanged and does not navigate.
		default:
			return;
		}
		mApp.showGenreCatalog(this);
	}
}
