/*
 * Application singleton that builds the shared services (user settings, filter, data loader, image
 * loader) in onCreate and hands them out through getInst and the accessors. The show methods
 * record which top-level screen was chosen and start its activity. The player paths build a
 * Playlist on a background thread, then either report the error, start a serial at entry 0, or
 * open the player. The application is also the playlist's handler, so switching videos comes back
 * through handleVideoSwitch. Accessors return null until onCreate has run.
 */
package ru.valvonex.child;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import ru.valvonex.child.data.FilterEntity;
import ru.valvonex.child.data.Playlist;
import ru.valvonex.child.data.Promotion;
import ru.valvonex.child.data.Selection;
import ru.valvonex.child.data.Video;
import ru.valvonex.child.data.impl.DataLoader;
import ru.valvonex.child.ui.activities.AgeActivity;
import ru.valvonex.child.ui.activities.CatalogActivity;
import ru.valvonex.child.ui.activities.GenderActivity;
import ru.valvonex.child.ui.activities.GenreActivity;
import ru.valvonex.child.ui.activities.GenreDetailsActivity;
import ru.valvonex.child.ui.activities.SearchActivity;
import ru.valvonex.child.ui.activities.SelectionsActivity;
import ru.valvonex.child.ui.activities.SelectionsCatalogActivity;
import ru.valvonex.child.ui.player.NewPlayer;
import ru.valvonex.child.utils.ErrorHandler;
import ru.valvonex.child.utils.ExceptionHandler;
import ru.valvonex.child.utils.IviConnectException;

public class IviChildApplication extends Application implements Playlist.PlaylistHandler {
	/**
	 * Set in the constructor, so getInst works before onCreate, but the services it exposes are
	 * null until onCreate finishes.
	 */
	private static IviChildApplication mInst;
	private UserSettings      mSettings;
    private FilterEntity      mFilter;
    private DataLoader        mData;
    private ImageLoader mImages;

    /**
     * Shared and overwritten by every player request. It is written on a background thread and
     * read later in onPostExecute on the main thread.
     */
    public Playlist playlist;
    public boolean firstStart = true;

    static {
		// Runs once when the class loads, before any instance exists. It hands the previous
		// default handler and a report path on external storage to ExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Environment.getExternalStorageDirectory().getAbsolutePath() + "/iviKidsCrashReport", Thread.getDefaultUncaughtExceptionHandler()));
    }

    public IviChildApplication() { mInst = this;	}

    public UserSettings user()      { return mSettings; }
    public FilterEntity filter()    { return mFilter; }
    public DataLoader   data()      { return mData;  }
    public ImageLoader images()		{ return mImages; }
  
	@Override
	public void onCreate() {
		// Runs first so the device-dependent site ids and cache settings are in place before any
		// loader is created.
		Settings.init(getApplicationContext());
		
		mSettings = new UserSettings(getSharedPreferences("ru.valvonex.child", MODE_PRIVATE));
        // Takes the settings object, so mSettings must be built on the line above first.
        mFilter   = new FilterEntity(mSettings);
        mData     = new DataLoader();
        mData.onCreate();
        // Default for every image request: cache on disk and scale exactly to the target size.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        
        // configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        
        mImages   = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton and must be initialised before any display call;
        // the Application's super.onCreate runs only after all of this setup.
        mImages.init(config);
		super.onCreate();
	}

    public static IviChildApplication getInst() {
    	return mInst;
    }
    
    /**
     * Last top-level screen opened through the show methods; starts as the catalog.
     */
    private String menuSelection = CatalogActivity.class.getName();

    /**
     * The boolean show methods always return true.
     */
    public boolean showGender(Activity context) {
    	menuSelection = GenderActivity.class.getName();
    	GenderActivity.runActivity(context);
        return true;
    }

    public boolean showAge(Activity context) {
    	menuSelection = AgeActivity.class.getName();
    	AgeActivity.runActivity(context);
        return true;
    }

    public boolean showCatalog(Activity context) {
    	menuSelection = CatalogActivity.class.getName();
    	CatalogActivity.runActivity(context);
    	return true;
    }
    
    public boolean showGenreSelect(Activity context) {
    	menuSelection = GenreActivity.class.getName();
    	GenreActivity.runActivity(context);
    	return true;
    }
    
    /**
     * A detail screen under genre selection, so menuSelection is left unchanged.
     */
    public void showGenreCatalog(Activity context) {
    	GenreDetailsActivity.runActivity(context);
    }
    
    public boolean showSelections(Activity context) {
    	menuSelection = SelectionsActivity.class.getName();
    	SelectionsActivity.runActivity(context);
    	return true;
    }
    
    public void showSelectionsCatalog(Context context, Selection content) {
    	// The selection goes into the shared filter before the activity starts, so it is already
    	// in place when the activity is created.
    	mFilter.setSelection(content);
    	SelectionsCatalogActivity.runActivity(context);
    }
    
    public boolean showSearch(Activity context) {
    	menuSelection = SearchActivity.class.getName();
    	SearchActivity.runActivity(context);
    	return true;
    }
    
    /**
     * Playlist.create can throw IviConnectException, so it runs in doInBackground and the outcome
     * is handled on the main thread. Errors go to handler when one is given, and are dropped
     * silently when it is null. Serials move the playlist to entry 0 instead of opening the player
     * directly.
     */
    public void showPlayer(final Context context, final Video content, final ErrorHandler handler) {
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    		private IviConnectException mError = null;
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					// getInst() is this same application, passed in as the playlist handler.
					playlist = Playlist.create(content, data(), getInst());
				} catch (IviConnectException e) {
					mError = e;
				} 
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if ( null != mError ) {
					if (null != handler) 
						handler.onError(mError);
					// Cleared after reporting so the task holds no stale error.
					mError = null;
				} else {
					if ( content.isSerial ) {
						playlist.setIndex(0);
					} else {
						NewPlayer.runActivity(context, content);
					}					
				}
			}
		};
		task.execute();
    }
    
    /**
     * Uses a fixed test video and builds the playlist on the calling thread. If creation fails,
     * the trace is printed and the player still launches, with whatever playlist was set before.
     */
    public void showAdvTestPlayer(final Context context) {
    	/* 7029 - Мохито */
    	Video testVideo = new Video(7029,"Мохито");
    	
    	try {
			playlist = Playlist.create(testVideo, data(), getInst());
		} catch (IviConnectException e1) {
			e1.printStackTrace();
		} 
		
		NewPlayer.runActivity(context, testVideo,"5");
		
    }

    /**
     * Serial promotions get a minimal Video with only id and title, marked as serial. Other
     * promotions first fetch full video info from the data loader.
     */
    public void showPlayer(final Context context, final Promotion promo, final ErrorHandler handler) {
    	AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
    		private IviConnectException mError = null;
    		private Video content;
			@Override
			protected Void doInBackground(Void... arg0) {
				if ( promo.isSerial ) {
					content = new Video(promo.contentId, promo.Title);
					content.isSerial = true;
				} else {
					try {
						content = data().requestVideoInfo(promo.contentId);
					} catch (IviConnectException e) {
						mError = e;
						// Returning early stops a playlist from being built with null content;
						// onPostExecute then takes the error branch.
						return null;
					}
				}
				
				try {
					playlist = Playlist.create(content, data(), getInst());
				} catch (IviConnectException e) {
					mError = e;
				} 
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if ( null != mError ) {
					if (null != handler) 
						handler.onError(mError);
					mError = null;
				} else {
					// content is non-null here, because every path that leaves it null also sets
					// mError.
					if ( content.isSerial ) {
						playlist.setIndex(0);
					} else {
						NewPlayer.runActivity(context, content);
					}					
				}
			}
		};
		task.execute();
	}
	
	@Override
	public void handleVideoSwitch(final Video content) {
		if ( content.isSerial ) {
			showPlayer(this.getApplicationContext(), content, null);
		} else {
			NewPlayer.runActivity(this.getApplicationContext(), content);
		}		
	}
}
