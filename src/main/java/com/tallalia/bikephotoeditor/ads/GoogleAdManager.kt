/*
 * Holds Google Mobile Ads settings: placement ids and AdRequest objects that are built once and
 * reused. The companion's initialize starts the SDK with the app id from resources and needs no
 * manager instance.
 */
package com.tallalia.bikephotoeditor.ads

import android.content.Context
import android.view.ViewGroup
import com.tallalia.bikephotoeditor.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

class GoogleAdManager(private val context: Context) {
    private var interstitialAd: InterstitialAd? = null
    private val interstitialAdId =
        "ca-app-pub-3940256099942544/1033173712"
    private val bannerAdId =
        "ca-app-pub-3940256099942544/6300978111"
    private val nativeBannerAdId =
        "ca-app-pub-3940256099942544/6300978111"
    private val nativeAdId =
        "ca-app-pub-3940256099942544/6300978111"

    private val adRequestBanner = AdRequest.Builder().build()
    /**
     * Public so that GoogleInterstitialCloseListener can reload an interstitial with the same
     * request.
     */
    val adRequestInterstitial = AdRequest.Builder().build()

    companion object {
        const val isAdDebug = true
        const val showAds = false
        // Static, so it can run once at startup before any manager is created.
        fun initialize(context: Context) {
            MobileAds.initialize(context, context.getString(R.string.admob_id))
        }
    }


    fun loadBanner(parent: ViewGroup, adSize: AdSize = AdSize.SMART_BANNER) {
    }

    fun loadInterstitial(){
    }

    fun showInterstitial() {
    }

}
