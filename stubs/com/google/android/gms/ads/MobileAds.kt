// Stand-in for Google Mobile Ads (com.google.android.gms.ads), an ad service that is not served
// here and that the app switches off in its own code. Only the members that the app names; they do
// nothing.
package com.google.android.gms.ads

import android.content.Context

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

enum class AdSize { MEDIUM_RECTANGLE, SMART_BANNER }

class InterstitialAd {
    fun loadAd(adRequest: AdRequest) {}
}

open class AdListener {
    open fun onAdClosed() {}
}

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}
