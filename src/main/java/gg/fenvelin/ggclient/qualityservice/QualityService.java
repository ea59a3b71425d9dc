/*
 * Decides, from the device's declared system features and its memory class, whether to return the
 * flag that makes Unity use OpenGL ES.
 */
package gg.fenvelin.ggclient.qualityservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.FeatureInfo;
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
        // The features list is null where the device declares none.
        FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
        // The loop ORs across all features, so hasVulkan ends true if any entry is the Vulkan
        // hardware feature at version 1.1 or higher.
        boolean hasVulkan = false;
        for (FeatureInfo feature : features == null ? new FeatureInfo[0] : features) {
            hasVulkan |= PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(feature.name) && feature.version >= VULKAN_1_1;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing activity service counts as not low-RAM.
        boolean lowRam = activityManager != null && activityManager.isLowRamDevice();
        // For example, a device declaring Vulkan hardware at version 1.0 gets the flag even with
        // plenty of memory, and a device at 1.1 that is low-RAM gets it too.
        return !hasVulkan || lowRam ? "-force-gles" : "";
    }
}
