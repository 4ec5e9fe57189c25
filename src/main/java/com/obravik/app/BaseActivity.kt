/*
 * Base for screens with ads and the shared menu dialogs: a subclass passes the Remote Config keys
 * holding its ad unit ids and implements loadADS. loadInterstitial fills the held interstitial.
 * showInterstitial shows it and calls the OnAdCloseListener's gotoNextScreen once it is dismissed,
 * or at once when none is loaded. The donate and theme dialogs go through CoreApplication for the
 * purchase and the saved theme.
 */
package com.obravik.app

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.utils.Alert
import com.obravik.utils.Alert.showOptionsDialog

// bannerKey and interstitialKey: the Remote Config keys of the ad unit ids
abstract class BaseActivity(private val bannerKey: String, private val interstitialKey: String) : AppCompatActivity() {
    private var adListener: OnAdCloseListener? = null
    /**
     * Null while nothing is loaded or right after a dismissal; a non-null value has not been shown
     * yet.
     */
    private var interstitialAd: InterstitialAd? = null

    fun setAdListener(listener: OnAdCloseListener) {
        adListener = listener
    }

    abstract fun loadADS()

    fun loadBannerADMOB(container: ViewGroup) {
        val adView = AdView(this)
        adView.adUnitId = FirebaseRemoteConfig.getInstance().getString(bannerKey)
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    fun loadInterstitial() {
        val adUnitId = FirebaseRemoteConfig.getInstance().getString(interstitialKey)
        // Only a successful load fills the field; after a failure it stays null and
        // showInterstitial moves straight on.
        InterstitialAd.load(this, adUnitId, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }
        })
    }

    fun showInterstitial() {
        val ad = interstitialAd
        if (ad == null) {
            adListener?.gotoNextScreen()
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // An interstitial shows once; the next one is loaded for the next tap.
                interstitialAd = null
                loadInterstitial()
                adListener?.gotoNextScreen()
            }
        }
        ad.show(this)
    }

    fun showDonateDialog() {
        Alert.showYesNoBottomDialog(this, getString(R.string.donate_question), {
            CoreApplication.getInstance().purchase(this)
        })
    }

    fun showThemeSettingDialog() {
        val tinyDB = CoreApplication.getInstance().tinyDB
        // The saved index is preselected; a choice is stored and applied at once, and
        // CoreApplication.onCreate applies it again at the next start.
        showOptionsDialog(getString(R.string.theme), resources.getStringArray(R.array.themes), onOptionSelected = { _, index ->
            tinyDB.putInt(CoreApplication.THEME, index)
            CoreApplication.applyTheme(index)
        }, defaultOptionIndex = tinyDB.getInt(CoreApplication.THEME))
    }

    fun exit() {
        // Finishes this activity and those below it in the task with the same affinity.
        finishAffinity()
    }
}
