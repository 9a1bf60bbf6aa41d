/*
 * Loads Facebook Audience Network interstitial, banner and native ads, and keeps every created ad
 * so destroy can release them together. loadInterstitialAd must run before showInterstitialAd can
 * display anything. After the user dismisses an interstitial, the same instance loads again. Each
 * loadNativeAd call adds a new container and replaces the current native ad. Only the most
 * recently requested native ad is inflated into its container when it loads.
 */
package com.tallalia.bikephotoeditor.ads

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdOptionsView
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.tallalia.bikephotoeditor.R

class FbAdsManager(private val context: Context) {
    private var interstitialAd: InterstitialAd? = null
    private var nativeAd: NativeAd? = null
    /**
     * Ad placement ids come from string resources, so each build can set its own.
     */
    private val interstitialAdId = context.getString(R.string.fb_interstitial_id)
    private val bannerAdId = context.getString(R.string.fb_banner_ad_id)
    private val nativeBannerAdId =
        context.getString(R.string.fb_native_banner_id)
    private val nativeAdId = context.getString(R.string.fb_native_id)

    companion object {
        const val isAdVisible = true
        const val isAdDebug = false
    }

    /**
     * Banners are kept only so that destroy can release them.
     */
    private var bannerAdList = ArrayList<AdView>()

    /**
     * Every native ad requested is kept here too, since each loadNativeAd call replaces nativeAd.
     */
    private var nativeAdList = ArrayList<NativeAd>()

    fun loadInterstitialAd() {
        // An earlier interstitial is released first, since nothing can show it once replaced.
        interstitialAd?.destroy()
        interstitialAd = InterstitialAd(context, interstitialAdId)
        interstitialAd?.setAdListener(interstitialAdListener)
        interstitialAd?.loadAd()
    }

    /**
     * When no ad has finished loading, including after a failed load, this does nothing and no
     * later display is queued.
     */
    fun showInterstitialAd() {
        if (interstitialAd?.isAdLoaded == true) {
            interstitialAd?.show()
        }
    }

    /**
     * Every call adds a new banner view to adContainer, so calling it twice on the same container
     * shows two banners.
     */
    fun loadBannerAd(adContainer: ViewGroup) {
        val bannerAdView = AdView(context, bannerAdId, AdSize.BANNER_HEIGHT_50)
        adContainer.addView(bannerAdView)
        bannerAdView.loadAd()
        bannerAdList.add(bannerAdView)
    }

    /**
     * Called when the owner is done with ads. It releases the interstitial, every native ad and
     * every banner created so far.
     */
    fun destroy() {
        interstitialAd?.destroy()
        for (ad in nativeAdList) ad.destroy()
        for (adView in bannerAdList) adView.destroy()

    }

    /**
     * onError is empty. After a failed load, isAdLoaded stays false, and nothing retries until
     * loadInterstitialAd or a dismissal runs again.
     */
    private val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
        override fun onInterstitialDisplayed(ad: Ad?) {}
        override fun onAdLoaded(ad: Ad?) {}
        override fun onAdClicked(ad: Ad?) {}
        override fun onLoggingImpression(ad: Ad?) {}
        override fun onInterstitialDismissed(ad: Ad?) {
            // Load a new interstitial ad only after full-screen dismissed.
            interstitialAd?.loadAd()
        }

        override fun onError(ad: Ad?, adError: AdError?) {}

    }


    /**
     * The NativeAdLayout is added to adLayout at once and stays empty until this ad loads.
     */
    fun loadNativeAd(adLayout: ViewGroup) {
        val nativeAdLayout = NativeAdLayout(adLayout.context)
        adLayout.addView(nativeAdLayout)
        nativeAd = NativeAd(context, nativeAdId)
        nativeAdList.add(nativeAd!!)

        // Set a listener to get notified when the native ad is loaded.
        nativeAd?.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad?) {
            }

            override fun onMediaDownloaded(ad: Ad?) {
            }

            override fun onError(ad: Ad?, adError: AdError?) {}
            override fun onLoggingImpression(ad: Ad?) {}
            // The listener compares against the nativeAd field when the load completes. If
            // loadNativeAd is called twice before the first ad loads, the first ad returns here
            // and its layout stays empty.
            override fun onAdLoaded(ad: Ad?) {
                // Ignore ads other than the one currently requested
                if (nativeAd == null || nativeAd != ad) {
                    return
                }
                // Inflate NativeAd into container
                inflateAd(nativeAd!!, nativeAdLayout)
            }
        })
        nativeAd?.loadAd()
    }

    /**
     * Fills nativeAdLayout with the ad's layout, the AdChoices view, text, media and icon. It then
     * registers the views so the SDK tracks clicks and impressions.
     */
    private fun inflateAd(nativeAd: NativeAd, nativeAdLayout: NativeAdLayout) {
        // Unregister last ad
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(context)
        // Inflate the Ad view.
        val adView = inflater.inflate(R.layout.layout_native_ad, nativeAdLayout, false)
        nativeAdLayout.addView(adView)

        // Add the AdOptionsView
        val adChoicesContainer: LinearLayout = nativeAdLayout.findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, nativeAd, nativeAdLayout)
        // Clearing the container first keeps only one options view in it.
        adChoicesContainer.removeAllViews()
        adChoicesContainer.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val adIcon = adView.findViewById<AdIconView>(R.id.native_ad_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdMedia = adView.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adView.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.native_ad_call_to_action)

        // Set the Text.
        nativeAdTitle.text = nativeAd.advertiserName
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdSocialContext.text = nativeAd.adSocialContext
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = nativeAd.adCallToAction
        sponsoredLabel.text = nativeAd.sponsoredTranslation

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
            adView,
            nativeAdMedia,
            adIcon,
            clickableViews
        )
    }


}
