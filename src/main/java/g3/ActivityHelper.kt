package g3

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import androidx.core.app.ActivityCompat
import com.ixlarel.postermaker.R
import com.ixlarel.postermaker.main.PremiumActivity

/** The premium offer for a locked item, and the result PremiumActivity brings back. */
object ActivityHelper {
    /** A dialog titled [title] saying [message]; "Go premium" opens PremiumActivity for a result. */
    fun show(activity: Activity, title: String, message: String, onDismiss: DialogInterface.OnDismissListener?) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(R.string.main_go_premium) { _, _ ->
                val intent = Intent(activity, PremiumActivity::class.java).putExtra("showRewardVideoDialog", true)
                // Started for a result with defaultCode, so handleActivityResult can tell its
                // answer from other requests. showRewardVideoDialog is set to true.
                ActivityCompat.startActivityForResult(activity, intent, PremiumActivity.defaultCode, null)
            }
            .setNegativeButton(R.string.main_cancel, null)
            .setOnDismissListener(onDismiss)
            .show()
    }

    /** Runs [action] when PremiumActivity finishes with a purchase. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, action: (() -> Unit)?) {
        // Other request codes and cancelled results are ignored. A null action does nothing.
        if (requestCode == PremiumActivity.defaultCode && resultCode == Activity.RESULT_OK) action?.invoke()
    }
}
