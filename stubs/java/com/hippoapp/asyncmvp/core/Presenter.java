/*
 * A stand-in for the AsyncMvp message bus (no served package has it), used by the kids program,
 * its framework and its player. Model messages go, one after another on one worker thread, to the
 * model layers registered by initInst, in their order, until a layer's handleMessage returns true.
 * View messages go to every subscribed callback on the main thread.
 */
package com.hippoapp.asyncmvp.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Presenter {

	/** Marks a class that handles model messages; initInst registers it. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.TYPE)
	public @interface ModelLayer {
		int nameInt() default 0;
	}

	public interface ModelLayerInterface {
		void init(Context context);

		/** True when this layer handled the message, so later layers don't get it. */
		boolean handleMessage(Message msg);

		Object getStatus();
	}

	private static final String TAG = "Presenter";
	private static Presenter sInstance;

	private final Context mContext;
	private final List<ModelLayerInterface> mLayers = new ArrayList<ModelLayerInterface>();
	private final List<Handler.Callback> mSubscribers = new CopyOnWriteArrayList<Handler.Callback>();
	private final Handler mModelHandler;
	private final Handler mViewHandler;

	private Presenter(Context context) {
		mContext = context;
		final HandlerThread modelThread = new HandlerThread("Model");
		modelThread.start();
		mModelHandler = new Handler(modelThread.getLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				for (ModelLayerInterface layer : mLayers) {
					try {
						if (layer.handleMessage(msg)) {
							return true;
						}
					} catch (RuntimeException e) {
						Log.e(TAG, "model message " + msg.what, e);
					}
				}
				return false;
			}
		});
		mViewHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				for (Handler.Callback subscriber : mSubscribers) {
					subscriber.handleMessage(msg);
				}
				return true;
			}
		});
	}

	/**
	 * Creates the presenter for the application and its model layers, each made with its public
	 * no-argument constructor and given the application context.
	 */
	public static synchronized void initInst(Context context, Class<?>... layers) {
		final Presenter presenter = new Presenter(context.getApplicationContext());
		for (Class<?> layerClass : layers) {
			try {
				final ModelLayerInterface layer = (ModelLayerInterface) layerClass.newInstance();
				layer.init(presenter.mContext);
				presenter.mLayers.add(layer);
			} catch (InstantiationException e) {
				throw new IllegalArgumentException(layerClass.getName(), e);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(layerClass.getName(), e);
			}
		}
		sInstance = presenter;
	}

	public static Presenter getInst() {
		return sInstance;
	}

	public Context getApplicationContext() {
		return mContext;
	}

	public void subscribe(Handler.Callback callback) {
		if (!mSubscribers.contains(callback)) {
			mSubscribers.add(callback);
		}
	}

	public void unsubscribe(Handler.Callback callback) {
		mSubscribers.remove(callback);
	}

	public void sendViewMessage(int what) {
		mViewHandler.obtainMessage(what).sendToTarget();
	}

	public void sendViewMessage(int what, Object obj) {
		mViewHandler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendViewMessage(int what, int arg1, int arg2, Object obj) {
		mViewHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	public void sendModelMessage(int what) {
		mModelHandler.obtainMessage(what).sendToTarget();
	}

	public void sendModelMessage(int what, Object obj) {
		mModelHandler.obtainMessage(what, obj).sendToTarget();
	}

	public void sendModelMessage(int what, int arg1, int arg2, Object obj) {
		mModelHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	public void sendModelMessage(int what, int arg1, int arg2, Object obj, Bundle data) {
		final Message msg = mModelHandler.obtainMessage(what, arg1, arg2, obj);
		msg.setData(data);
		msg.sendToTarget();
	}
}
