/*
 * Hosts the app's main Compose screen and turns UI actions from it into Android work: launching
 * the editor, image picker, share and premium screens, opening store, settings and email intents,
 * or finishing the activity. onCreate sets the Compose content, then syncs the premium status with
 * the application's ads manager and loads ads for non-premium users; onResume repeats the sync.
 * AppContent keeps the navigation controller in a field so that onNewIntent can return the back
 * stack to the home route. Results from activities started for a result are forwarded to
 * ActivityHelper.
 */
package com.ixlarel.postermaker.kotlincompose

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.DisplayMetrics
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ixlarel.postermaker.main.PosterActivity
import com.ixlarel.postermaker.main.PosterMakerApplication
import com.ixlarel.postermaker.main.PremiumActivity
import com.ixlarel.postermaker.main.SelectImageActivity
import com.ixlarel.postermaker.main.ShareImageActivity
import g3.ActivityHelper
import l2.BaseActivity
import h2.Screen
import i2.AppScaffold
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import l2.GlResourceCleaner
import com.ixlarel.postermaker.R
import r2.DisplayUtils
import r2.ErrorLogger
import u1.AppNavHost

/**
 * Each UI action reaches this class only through the actionOnUi callback given to AppNavHost,
 * which dispatchUiAction then handles.
 */
class MainActivity : BaseActivity() {
    private var navController: NavHostController? = null
    /**
     * Stays null when the process application is not a PosterMakerApplication, and every use
     * checks this, so ads, premium and in-app review calls are then skipped.
     */
    private var application: PosterMakerApplication? = null
    /**
     * Lifecycle flags read only when building the error message in onNewIntent.
     */
    private var isOnCreateCalled: Boolean = false
    private var isOnDestroyCalled: Boolean = false

    /**
     * Copies the incoming configuration with fontScale forced to 1, so the system text-size
     * setting does not scale the UI. The override has to be applied here, before the activity's
     * resources are first used.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)

        val overrideConfiguration = Configuration(newBase.resources.configuration)
        overrideConfiguration.fontScale = 1f
        applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Every result, including the one from PremiumActivity's request code, goes to ActivityHelper
     * with no extra action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ActivityHelper.handleActivityResult(requestCode, resultCode, data, action = null)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (getApplication() is PosterMakerApplication) {
            application = (getApplication() as PosterMakerApplication)
        }

        // Compose content is used instead of setContentView()
        setContent {
            AppContent()
        }

        // Premium status is pushed to the ads manager before deciding whether to load ads, so a
        // premium user gets no ad load.
        if (application != null) {
            application!!.adsManager.updatePremiumStatus(isUserPremium = application!!.isPremium())

            if (!application!!.isPremium()) {
                application!!.adsManager.loadAds(activity = this)
            }
        }

        isOnCreateCalled = true
    }

    @Composable
    private fun AppContent() {
        // The scope belongs to this composition, so the launched work is cancelled when the
        // composition leaves.
        val scope = rememberCoroutineScope()

        // The Unit key makes the effect run once when AppContent first enters composition, not on
        // each recomposition.
        LaunchedEffect(Unit) {
            scope.launch {
                withContext(Dispatchers.Main) {
                    DisplayUtils.initialize(activity = this@MainActivity)
                }
            }
        }

        // Unlike the effect above, these lines run on every recomposition and overwrite the shared
        // screen size each time.
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        GlResourceCleaner.screenWidth = displayMetrics.widthPixels
        // The usable height is the display height minus 105 dp turned into pixels; for example a
        // 2400 px display where dpToPx returns 315 leaves 2085.
        GlResourceCleaner.screenHeight = displayMetrics.heightPixels - DisplayUtils.dpToPx(context = this, dp = 105F)

        // Stored in the field so onNewIntent, which runs outside composition, can still navigate.
        navController = rememberNavController()

        AppScaffold {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colorScheme.background,
            ) {
                AppNavHost(navHostController = navController!!, actionOnUi = { mainPageUIAction ->
                    dispatchUiAction(mainPageUIAction)
                })
            }
        }
    }

    /**
     * The when covers each MainPageUiAction case and calls one helper for it, passing this
     * activity as the context.
     */
    private fun dispatchUiAction(action: MainPageUiAction) {
        when (action) {
            is MainPageUiAction.Feedback -> sendFeedbackEmail(this)
            is MainPageUiAction.AppSettings -> openAppSettings(this)
            is MainPageUiAction.Close -> closeActivity()
            is MainPageUiAction.Developer -> openDeveloperPage(this)
            is MainPageUiAction.OpenPoster -> startPosterActivity(this, action.resourceName, action.tempType)
            is MainPageUiAction.OpenStore -> openStorePage(this)
            is MainPageUiAction.Premium -> openPremiumActivity(this, action.showRewardVideoDialog)
            is MainPageUiAction.Rate -> rateApp(this)
            is MainPageUiAction.SelectImage -> openSelectImageActivity(this)
            is MainPageUiAction.ShareImage -> openShareImageActivity(
                this,
                action.uri,
                action.forImages
            )

            is MainPageUiAction.ShowDialog -> ActivityHelper.show(
                this,
                action.title,
                action.message,
                null
            )

            is MainPageUiAction.Share -> shareApp(this)
        }
    }

    /**
     * Single top reuses a PosterActivity already at the top of the task rather than stacking a
     * second one; loadUserFrame is always false from here.
     */
    private fun startPosterActivity(context: Context, resourceName: Int, tempType: String) {
        val intent = Intent(context, PosterActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("resourceName", resourceName)
        intent.putExtra("loadUserFrame", false)
        intent.putExtra("Temp_Type", tempType)
        ContextCompat.startActivity(context, intent, null)
    }

    private fun openSelectImageActivity(context: Context) {
        val intent = Intent(context, SelectImageActivity::class.java)
        ContextCompat.startActivity(context, intent, null)
    }

    private fun openShareImageActivity(context: Context, uri: Uri?, forImages: Boolean) {
        val intent = Intent(context, ShareImageActivity::class.java)
        // Passing the image uri to ShareImageActivity
        intent.putExtra("uri", uri)
        // fromEditor is false because this launch comes from the main screen, not the editor.
        intent.putExtra("fromEditor", false)
        intent.putExtra("forImages", forImages)
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Started for a result under PremiumActivity.defaultCode, so its outcome comes back through
     * onActivityResult.
     */
    private fun openPremiumActivity(activity: Activity, showRewardVideoDialog: Boolean) {
        val intent = Intent(activity, PremiumActivity::class.java)
        intent.putExtra("showRewardVideoDialog", showRewardVideoDialog)
        ActivityCompat.startActivityForResult(activity, intent, PremiumActivity.defaultCode, null)
    }

    /**
     * Uses the in-app review flow when the ads manager allows it, otherwise opens the rating URL
     * from resources in a viewer. Any exception from either path is caught and only printed, so
     * rating never ends the activity.
     */
    private fun rateApp(context: Context) {
        try {
            if (application != null && application!!.adsManager.canShowInAppReview()) {
                application!!.adsManager.showInAppReview(activity = this)
            } else {
                val url = context.resources.getString(R.string.rate_url)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                ContextCompat.startActivity(context, intent, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The text is title, message and the app's store page built from the package name, shown
     * through a chooser so the user picks the target app.
     */
    private fun shareApp(context: Context) {
        val sendText =
            (context.resources.getString(R.string.share_title) + " \n " + context.resources.getString(R.string.share_message) + " \n\n " + "https://play.google.com/store/apps/details?id=" + context.packageName)
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, sendText)
        ContextCompat.startActivity(
            context,
            Intent.createChooser(shareIntent, context.resources.getString(R.string.share_chooser_title)),
            null
        )
    }

    private fun sendFeedbackEmail(context: Context) {
        val emailaddress = context.resources.getString(R.string.feedback_email)
        val emailsubject = context.resources.getString(R.string.app_name) + " V5.6 57"
        val emailbody = context.resources.getString(R.string.feedback_body)
        // The cc field is left empty; subject and body are encoded so spaces and symbols stay
        // valid in the mailto URI.
        val url = "mailto:" + emailaddress + "?cc=" + "" + "&subject=" + Uri.encode(emailsubject) +
                "&body=" + Uri.encode(emailbody)
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse(url)
        ContextCompat.startActivity(context, emailIntent, null)
    }

    private fun openStorePage(context: Context) {
        // The store page is found by this app's package name, so it follows whatever package the
        // build installs under.
        val url = "https://play.google.com/store/apps/details?id=" + context.packageName
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        ContextCompat.startActivity(context, intent, null)
    }

    private fun openDeveloperPage(context: Context) {
        // The developer id comes from string resources, not from the package.
        val url =
            "https://play.google.com/store/apps/developer?id=" + context.resources.getString(R.string.developer_id)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Opens the system details page for this package, where the user can change permissions.
     */
    private fun openAppSettings(context: Context) {
        ContextCompat.startActivity(
            context,
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)
            ),
            null
        )
    }

    private fun closeActivity() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        isOnDestroyCalled = true
    }

    /**
     * A new intent, for example from a single-top launch, takes the user back to home:
     * popBackStack with inclusive false pops every screen above HOME and keeps HOME. If
     * navController is still null nothing happens.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            navController?.popBackStack(Screen.HOME.route, false)
        } catch (e: Exception) {
            e.printStackTrace()
            // Logs the failure with both lifecycle flags so the log shows whether onCreate or
            // onDestroy had run when navigation failed.
            val errorLogger = ErrorLogger()
            errorLogger.logException(
                e, "Navigating to Home. " +
                        "IsOnCreateCalled - " + isOnCreateCalled + " and " +
                        "IsOnDestroyCalled - " + isOnDestroyCalled
            )
        }
    }

    /**
     * Runs on each return to the foreground, so a premium change made elsewhere, such as in
     * PremiumActivity, reaches the ads manager.
     */
    override fun onResume() {
        super.onResume()
        if (application != null) {
            application!!.adsManager.updatePremiumStatus(isUserPremium = application!!.isPremium())
            application!!.refreshPremium()
        }
    }
}
