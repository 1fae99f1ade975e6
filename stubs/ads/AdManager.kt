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

    class Builder(val context: Context, val isPremium: Boolean, val packageName: String) {
        private var bannerAdUnitId: String? = null
        private var interstitialAdUnitId: String? = null
        private var nativeAdUnitId: String? = null
        private var videoAdUnitId: String? = null

        fun setBannerAdUnitId(id: String) = apply { bannerAdUnitId = id }
        fun setInterstitialAdUnitId(id: String) = apply { interstitialAdUnitId = id }
        fun setNativeAdUnitId(id: String) = apply { nativeAdUnitId = id }
        fun setVideoAdUnitId(id: String) = apply { videoAdUnitId = id }
        fun build(): AdManager = AdManager(this)
    }

    companion object {
        @JvmStatic
        fun create(context: Context, isPremium: Boolean, packageName: String): Builder = Builder(context, isPremium, packageName)
    }
}
