package l2;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.activity.result.ActivityResultLauncher;

import g3.PermissionHelper;

/** The dialog that explains why a permission is needed before asking for it. */
public final class PermissionDialogs {

    private PermissionDialogs() {
    }

    /** Shows the message; OK asks for the type's permissions through the launcher. */
    public static void showPermissionDialog(String message, Activity activity, PermissionHelper.PermissionType type, ActivityResultLauncher<String[]> launcher) {
        // The request goes through the launcher, so its result arrives in the callback registered
        // with it. Cancel only closes the dialog, and nothing is requested.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> PermissionHelper.requestPermission(launcher, type))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
