package gg.fenvelin.ggclient.qualityservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Chooses the graphics API Unity is to use on this device, as a Unity command-line argument.
 */
public class QualityService {
    /** Vulkan 1.1, as FEATURE_VULKAN_HARDWARE_VERSION encodes it. */
    private static final int VULKAN_1_1 = 0x401000;

    private final Context context;

    public QualityService(Context context) {
        this.context = context;
    }

    /**
     * "-force-gles" where Vulkan 1.1 is missing or the device is a low-RAM one; empty when Unity's
     * own choice is to stand.
     */
    public String getGraphicsApi() {
        PackageManager packageManager = context.getPackageManager();
        boolean hasVulkan = packageManager.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, VULKAN_1_1);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean lowRam = activityManager != null && activityManager.isLowRamDevice();
        return !hasVulkan || lowRam ? "-force-gles" : "";
    }
}
