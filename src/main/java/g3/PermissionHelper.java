/*
 * Maps a permission type to the Android permissions it needs on the running API level, then
 * checks, explains or requests that set as a whole. hasPermission needs every permission granted,
 * while shouldShowRationale answers true if any one of them calls for an explanation.
 * requestPermission hands the whole set to an ActivityResultLauncher, whose own callback receives
 * the result.
 */
package g3;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Checks and requests the runtime permissions a feature needs. */
public final class PermissionHelper {

    /** MEDIA: reading and saving pictures and videos in the shared folders. */
    public enum PermissionType {
        MEDIA
    }

    private PermissionHelper() {
    }

    private static String[] permissions(PermissionType type) {
        // The type is not consulted. From Android 13 media reads need READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO, Android 11 and 12 ask only to read storage, and earlier versions also
        // need write access to save into shared folders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasPermission(Context context, PermissionType type) {
        for (String permission : permissions(type)) {
            // A single denied permission is enough to answer false.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean shouldShowRationale(Activity activity, PermissionType type) {
        for (String permission : permissions(type)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
        }
        return false;
    }

    /**
     * The launcher must already be registered by the host screen, and the grant results arrive in
     * its callback, not here.
     */
    public static void requestPermission(ActivityResultLauncher<String[]> launcher, PermissionType type) {
        launcher.launch(permissions(type));
    }
}
