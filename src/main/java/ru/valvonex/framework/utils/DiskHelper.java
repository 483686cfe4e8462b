/*
 * Reports free space on the partition of the application's files folder; the Presenter must be set
 * up first.
 */
package ru.valvonex.framework.utils;

import android.os.StatFs;

import com.hippoapp.asyncmvp.core.Presenter;

public class DiskHelper {

    /**
     * Free space, in Kbytes, on the data partition that holds the application's databases.
     */
    public static long getDbAvailableSpace() {
        final StatFs stat = new StatFs(Presenter.getInst().getApplicationContext().getFilesDir().getPath());
        // The cast to long comes before the product, so large partitions do not overflow int:
        // 1000000 blocks of 4096 bytes give 4000000 KB.
        return (long) stat.getAvailableBlocks() * stat.getBlockSize() / 1024;
    }
}
