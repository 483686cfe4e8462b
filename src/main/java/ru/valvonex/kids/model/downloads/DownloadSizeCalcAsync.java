/*
 * Sums, on a background thread, the contentSize of every video record that is downloaded, then
 * hands the total in whole megabytes to a listener on the main thread.
 */
package ru.valvonex.kids.model.downloads;

import android.os.AsyncTask;

import java.util.List;

public class DownloadSizeCalcAsync extends AsyncTask<Void, Void, Long> {
    private final OnDownloadSizeCalcListener mDownloadSizeCalcListener;

    public DownloadSizeCalcAsync(OnDownloadSizeCalcListener listener) {
        mDownloadSizeCalcListener = listener;
    }

    @Override
    protected Long doInBackground(Void... params) {
        final DownloadsInfoProvider provider = new DownloadsInfoProvider();
        final List<DownloadVideoInfo> infos = provider.getVideos();

        long totalSize = 0;
        for (DownloadVideoInfo downloadVideoInfo : infos) {
            final long size = downloadVideoInfo.contentSize;
            // Records in any other state, such as pending, downloading or processing, add nothing
            // to the total.
            switch (downloadVideoInfo.status) {
                // completely downloaded
                case DownloadVideoStatus.STATUS_DOWNLOADED:
                    totalSize += size;
                    break;
            }
        }

        return totalSize;
    }

    @Override
    protected void onPostExecute(Long result) {
        // Integer division truncates at each step. For example, 5,500,000 bytes gives 5371 KB,
        // then 5 MB.
        final int size = (int) (result / 1024 / 1024);
        mDownloadSizeCalcListener.onCalculate(size);
    }

    public interface OnDownloadSizeCalcListener {
        public void onCalculate(int size);
    }
}
