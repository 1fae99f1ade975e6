// Stand-in for the in-house ads module (Google Mobile Ads banner, interstitial, native and reward
// video units, and Play in-app review): it shows no ad and offers no review, and keeps the premium
// status it is given.
package ads

import android.app.Activity
import android.content.Context
import android.view.ViewGroup

class AdManager private constructor(builder: Builder) {
    var isUserPremium: Boolean = builder.isPremium
        private set

    fun updatePremiumStatus(isUserPremium: Boolean) {
        this.isUserPremium = isUserPremium
    }

    // No ad network here: nothing is loaded.
    fun loadAds(activity: Activity) {
    }

    // No Play review here, so callers take their store-page path.
    fun canShowInAppReview(): Boolean = false

    fun showInAppReview(activity: Activity) {
    }

    fun createBannerController(container: ViewGroup): AdBannerController = AdBannerController()

    // No ad network here: the unit ids have nowhere to go.
    class Builder(context: Context, val isPremium: Boolean, packageName: String) {
        fun setBannerAdUnitId(id: String) = this
        fun setInterstitialAdUnitId(id: String) = this
        fun setNativeAdUnitId(id: String) = this
        fun setVideoAdUnitId(id: String) = this
        fun build(): AdManager = AdManager(this)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, isPremium: Boolean, packageName: String): Builder = Builder(context, isPremium, packageName)
    }
}
