/*
 * Queues downloads for a batch of content items on a background thread. run() skips any item that
 * already has local file info in ICommonDatabase. For every other item, prepareAndStart fetches
 * the full content over RPC, picks the file in the best available quality, reads its size from the
 * server and hands a DownloadInfo to Downloader. After the loop, run() starts the supplied service
 * intent and, if any item failed, sends view message 1092 through Presenter.
 */
package ru.valvonex.framework.model.loaders;

import android.content.Context;
import android.content.Intent;

import com.hippoapp.asyncmvp.core.Presenter;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import ru.valvonex.client.media.base.QualityCenter;
import ru.valvonex.framework.model.BaseContentInfo;
import ru.valvonex.framework.model.BaseRpcContextCreator;
import ru.valvonex.framework.model.ICommonDatabase;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.RpcContext;
import ru.valvonex.framework.model.downloader.Downloader;
import ru.valvonex.framework.model.value.DownloadInfo;
import ru.valvonex.framework.model.value.IviFile;
import ru.valvonex.framework.model.value.VideoFull;

public class PrepareDownloadAndRun implements Runnable {
	private List<? extends BaseContentInfo> mInfos;
	private ICommonDatabase mDatabase;
	private Context mContext;
	private Intent mServiceIntent;
	/**
	 * Set by run() and cleared by cancel() or when run() finishes; a cancelled run returns before
	 * its next item and then never starts the service.
	 */
	public  boolean isRunning = false;
	/**
	 * Copied into every DownloadInfo built by this instance, so all downloads queued by one run
	 * share this id.
	 */
	public  long    mDownloadRequestId;
	
	public PrepareDownloadAndRun(List<? extends BaseContentInfo> containers,
			ICommonDatabase db, Context ctx, Intent runService, long downloadRequestId) {
		mInfos = containers;
		mDatabase = db;
		mContext = ctx;
		mServiceIntent = runService;
		mDownloadRequestId = downloadRequestId;
	}
	
	public void cancel() {
		isRunning = false;
	}
	
	@Override
	public void run() {
		isRunning = true;
		final ArrayList<QualityCenter.Quality> runningQualities = QualityCenter
				.getMaxAvailableQualities();
		boolean error = false;
		for (BaseContentInfo info : mInfos) {
			if (!isRunning)
				return;
			Object downloadedFileInfo = mDatabase.getLocalFileInfoById(
					info.id, true);
			// An item that already has local file info is treated as done, not as an error; only a
			// false result from prepareAndStart marks the batch as failed.
			if ((null == downloadedFileInfo)
					&& !prepareAndStart(info, runningQualities))
				error = true;
		}
		mContext.startService(mServiceIntent);
		if (error)
			Presenter.getInst().sendViewMessage(1092);
		isRunning = false;
	}

	private boolean prepareAndStart(BaseContentInfo info,
			ArrayList<QualityCenter.Quality> runningQualities) {
		try {
			RpcContext rpcContext = BaseRpcContextCreator.create(info.id);
			VideoFull content = IviJsonRpc.getContent(info.id, rpcContext, mDatabase);
			IviFile dFile = null;
			// find file by quality in list
			for (QualityCenter.Quality q : runningQualities) {
				for (IviFile f : content.files) {
					if (f.content_format.equals(q.mp4Code)) {
						dFile = f;
						break;
					}
				}
				if (null != dFile) {
					break;
				}
			}
			if (null != dFile) {
				URL url = new URL(dFile.url);
				URLConnection urlConnection = url.openConnection();
				urlConnection.connect();
				// URLConnection reports -1 when the server sends no length, and that -1 is stored
				// unchanged as contentSize.
				long totalFileSize = urlConnection.getContentLength();
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.contentInfo = info;
				downloadInfo.file = dFile;
				downloadInfo.contentSize = totalFileSize;
				downloadInfo.downloadRequestId = mDownloadRequestId;
				Downloader.startDownload(mDatabase, downloadInfo);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}
}
