/*
 * Helpers shared by activities: opening an app's store page and logging the rate choice to
 * Firebase Analytics.
 */
package com.obravik.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.obravik.CoreApplication

fun openGooglePlay(activity: Activity, id: String) {
    try {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
    } catch (e: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
    }
}

object AnalyticsUtils {
    fun rateEvent(value: Boolean) {
        val params = Bundle()
        params.putBoolean("value", value)
        FirebaseAnalytics.getInstance(CoreApplication.getInstance()).logEvent("rate", params)
    }
}
