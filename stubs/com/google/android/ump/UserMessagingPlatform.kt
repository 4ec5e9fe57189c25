// Stand-in for Google's User Messaging Platform (the consent service), which no registry here serves.
// The status is kept in the app's preferences: REQUIRED until a consent form has been shown, then OBTAINED.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences

class FormError

class ConsentRequestParameters {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentInformation internal constructor(internal val preferences: SharedPreferences) {
    object ConsentStatus {
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    val consentStatus get() = preferences.getInt("status", ConsentStatus.REQUIRED)
    /**
     * Fixed true here; UMP reports the real availability.
     */
    val isConsentFormAvailable = true

    fun requestConsentInfoUpdate(
        activity: Activity,
        params: ConsentRequestParameters,
        onSuccess: () -> Unit,
        onFailure: (FormError) -> Unit
    ) = onSuccess()
}

class ConsentForm internal constructor(private val information: ConsentInformation) {
    fun show(activity: Activity, onDismissed: (FormError?) -> Unit) {
        information.preferences.edit().putInt("status", ConsentInformation.ConsentStatus.OBTAINED).apply()
        onDismissed(null)
    }
}

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) =
        ConsentInformation(context.applicationContext.getSharedPreferences("ump", Context.MODE_PRIVATE))

    fun loadConsentForm(context: Context, onSuccess: (ConsentForm) -> Unit, onFailure: (FormError) -> Unit) =
        onSuccess(ConsentForm(getConsentInformation(context)))
}
