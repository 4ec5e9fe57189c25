// Stand-in for Google Mobile Ads (AdMob), which no registry here serves: a banner is a blank view.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context) : View(context) {
    var adUnitId = ""

    /**
     * Does nothing, unlike AdMob, which requests an ad.
     */
    fun loadAd(request: AdRequest) {
    }
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {
    }
}
