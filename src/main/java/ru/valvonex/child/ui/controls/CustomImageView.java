/*
 * Shows one picture in a fixed Rect through plain child views added to a caller's ViewGroup:
 * either a resource decoded to the rect's size or an image fetched by URL. URL mode also adds a
 * hidden fail image and a progress bar. In that mode show() runs an AsyncTask that loads in the
 * background and swaps the views on completion, while hide() cancels any pending task and recycles
 * the current bitmap. The owner calls layout() from its own onLayout, because these children get
 * their positions only there.
 */
package ru.valvonex.child.ui.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import ru.valvonex.child.Settings;
import ru.valvonex.child.utils.BitmapUtils;
import ru.valvonex.child.utils.Http;

public class CustomImageView {
	/**
	 * Set by whichever constructor ran; show() does nothing while UNSET.
	 */
	private static enum Mode {
		UNSET, RES, URL
	}
	private ImageView mImg;
	private Rect mRect;
	private ProgressBar mProgress;
	private int mLoaderW, mLoaderL, mLoaderT;
	private Mode mMode = Mode.UNSET;
	private int mSrc;
	/**
	 * Only set in RES mode, where showRes reads it.
	 */
	private WeakReference<Resources> mResourcesRef;
	private String mUrl;
	private Bitmap mBitmap;
	/**
	 * The pending URL load, or null when none is running; onCancelled compares against it to tell
	 * a stale task from the current one.
	 */
	private AsyncTask<String, Void, Void> mTask;
	private ImageView mFailView;
	
	public CustomImageView(Context c, ViewGroup root, Rect rect, int res) {
		mMode = Mode.RES;
		mRect = rect;
		mSrc = res;
		mResourcesRef = new WeakReference<Resources>(c.getResources());
		
		initImageView(c, root);
	}

	public CustomImageView(Context c, ViewGroup root, Rect rect, String url, Drawable failImage) {
		mMode = Mode.URL;
		mRect = rect;
		mUrl = url;
		
		// The image is added first and the loader last, so in the root's child order the loader
		// draws over both the image and the fail view.
		initImageView(c, root);
		initFailImage(c, root, failImage);
		initLoaderView(c, root);		
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mImg.setOnClickListener(listener);
	}

	/**
	 * Synchronized with hide so starting and cancelling don't interleave on this object; in URL
	 * mode each call builds and runs a new task.
	 */
	public synchronized void show() {
		if (mMode == Mode.RES) {
			showRes();
		} else if (mMode == Mode.URL) {
			showUrl();
		}
	}
	
	public synchronized void hide() {
		doHide();
	}
	
	public void layout() {
		if (mImg != null) {
			mImg.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		}
		
		if (mProgress != null) {
			mProgress.layout(mLoaderL, mLoaderT, mLoaderL + mLoaderW, mLoaderT + mLoaderW);
		}
		
		if (mFailView != null) {
			mFailView.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
		}
	}
	
	private synchronized void showRes() {
		// Decodes the resource scaled for the rect's width and height.
		mBitmap = BitmapUtils.readRes(mResourcesRef.get(), mSrc, mRect.width(), mRect.height());
		mImg.setImageBitmap(mBitmap);
	}
	
	private synchronized void showUrl() {
		mTask = new AsyncTask<String, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			protected Void doInBackground(String... params) {
				try {
					// Runs off the main thread and writes mBitmap, which onPostExecute then reads
					// on the main thread; note that getBitmap takes height before width.
					Http.LoadImageResult res = Http.loadImage(params[0], Settings.Cache().getImageCache());					
										
					if (res.success()) {
						mBitmap = res.getBitmap(mRect.height(), mRect.width());
					} else {
						mBitmap = null;
					}					
				} catch (Throwable e) {
					e.printStackTrace();
					mBitmap = null;
				}			    
			    return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// A newer task may already own the views, so leave them to it.
				if (mTask == null || mTask == this) {
					mProgress.setVisibility(View.GONE);
					doHide();
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// Leaves the views alone if hide() cancelled this task after its load finished.
				if (!isCancelled()) {
					mProgress.setVisibility(View.GONE);
					if (mBitmap == null) {
						mFailView.setVisibility(View.VISIBLE);
					} else {
						mFailView.setVisibility(View.GONE);
						mImg.setImageBitmap(mBitmap);
					}
					// Clears the handle so a later hide() does not cancel a task that has already
					// completed.
					mTask = null;
				}
			}			
		};
		mTask.execute(mUrl);
	}
	
	private void doHide() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}			
		
		// The view drops the bitmap before it is recycled, because drawing a recycled bitmap
		// fails.
		mImg.setImageBitmap(null);
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	private void initImageView(Context c, ViewGroup root) {
		mImg = new ImageView(c);
		// The params only size the view; its position comes from layout().
		mImg.setLayoutParams(new ViewGroup.LayoutParams(mRect.width(), mRect.height()));
		mImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		root.addView(mImg);
	}
	
	private void initLoaderView(Context c, ViewGroup root) {
		// Square loader, a fifth of the smaller side, centered in the rect
		mLoaderW = Math.min(mRect.width() / 5, mRect.height() / 5);
		mLoaderL = (mRect.width() - mLoaderW) / 2;
		mLoaderT = (mRect.height() - mLoaderW) / 2;
		
		mProgress = new ProgressBar(c);
		mProgress.setLayoutParams(new ViewGroup.LayoutParams(mLoaderW, mLoaderW));
		mProgress.setIndeterminate(true);
		root.addView(mProgress);
	}

	private void initFailImage(Context c, ViewGroup root, Drawable failImage) {
		mFailView = new ImageView(c);
		mFailView.setLayoutParams(new ViewGroup.LayoutParams(mRect.width(), mRect.height()));
		mFailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mFailView.setImageDrawable(failImage);
		// Starts hidden; onPostExecute shows it only when no bitmap was obtained.
		mFailView.setVisibility(View.GONE);
		root.addView(mFailView);
	}
}
