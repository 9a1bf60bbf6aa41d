// Stand-in for Facebook Audience Network (com.facebook.ads), an ad service that is not served here.
// Only the members that the app calls; the views are plain Android views. Every ad loads at once,
// on the main thread, as a blank ad: empty texts and no call to action.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

private val mainHandler = Handler(Looper.getMainLooper())

interface Ad

class AdError

interface AdListener {
    fun onError(ad: Ad?, adError: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad?)
}

enum class AdSize { BANNER_HEIGHT_50 }

class AdView(context: Context, placementId: String, adSize: AdSize) : FrameLayout(context), Ad {
    fun loadAd() {}
    fun destroy() {}
}

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        mainHandler.post {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }

    fun show(): Boolean {
        isAdLoaded = false
        listener?.onInterstitialDisplayed(this)
        listener?.onInterstitialDismissed(this)
        return true
    }

    fun destroy() {
        listener = null
    }
}

class NativeAd(context: Context, placementId: String) : Ad {
    private var listener: NativeAdListener? = null
    val advertiserName = ""
    val adBodyText = ""
    val adSocialContext = ""
    val adCallToAction = ""
    val sponsoredTranslation = ""

    fun setAdListener(listener: NativeAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        mainHandler.post { listener?.onAdLoaded(this) }
    }

    fun hasCallToAction() = false

    fun unregisterView() {}

    fun registerViewForInteraction(view: View, mediaView: MediaView, adIconView: AdIconView, clickableViews: List<View>) {}

    fun destroy() {
        listener = null
    }
}

class NativeAdLayout(context: Context) : FrameLayout(context)

class AdOptionsView(context: Context, nativeAd: NativeAd, nativeAdLayout: NativeAdLayout) : FrameLayout(context)

class AdIconView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
