package gg.fenvelin.ggclient.DiskTools;

import android.app.Activity;
import android.os.StatFs;
import android.util.Log;

/**
 * Sizes describe the volume holding the app's internal files directory, whose path is captured at
 * construction.
 */
public class DiskUtility {

    private final String TAG = "DiskUtility";
    private final String path;

    public DiskUtility(Activity activity) {
        //Get the path of where we save files
        path = activity.getApplicationContext().getFilesDir().getPath();
    }

    public long getAvailableDiskSize() {
        // -1 signals failure, for example when StatFs rejects the path. Available bytes are those
        // usable by the app, which can be fewer than the free bytes.
        long availableBytes = -1;

        try {
            // Use StatFs to get the available disk space
            StatFs stat = new StatFs(path);

            availableBytes = stat.getAvailableBytes();
        } catch (Exception e) {
            // If an error occurs, log the exception
            Log.e(TAG, "getAvailableDiskSize error: ", e);
        }

        return availableBytes;
    }

    // Method to get the total disk size
    public long getTotalDiskSize() {
        // -1 signals failure, as with the available size.
        long totalBytes = -1;

        try {
            // Use StatFs to get the total disk space
            StatFs stat = new StatFs(path);

            totalBytes = stat.getTotalBytes();
        } catch (Exception e) {
            // If an error occurs, log the exception
            Log.e(TAG, "getTotalDiskSize error: ", e);
        }

        return totalBytes;
    }
}
