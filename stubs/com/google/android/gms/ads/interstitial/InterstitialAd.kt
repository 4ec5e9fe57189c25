// Stand-in for AdMob's interstitial, which no registry here serves: it loads, and closes as soon as it is shown.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {
    }
}

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // Loads synchronously and never fails, unlike AdMob.
            callback.onAdLoaded(InterstitialAd())
        }
    }
}
