/*
 * Reloads the closed interstitial with the manager's shared request, so it can be shown again.
 */
package com.tallalia.bikephotoeditor.ads

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

class GoogleInterstitialCloseListener(private val ad: InterstitialAd, private val manager: GoogleAdManager) :
    AdListener() {
    override fun onAdClosed() {
        super.onAdClosed()
        ad.loadAd(manager.adRequestInterstitial)
    }
}
