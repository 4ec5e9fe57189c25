// Stand-in for Firebase Remote Config, which no registry here serves. serverValues is what the
// Remote Config server holds; fetchAndActivate makes it the active config.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private var active = mapOf<String, String>()

    fun fetchAndActivate(): Task<Boolean> {
        val changed = active != serverValues
        active = serverValues.toMap()
        return Tasks.forResult(changed)
    }

    fun getString(key: String) = active[key] ?: ""

    /**
     * Only "true" counts here; Firebase also accepts values such as "1" or "yes".
     */
    fun getBoolean(key: String) = active[key].toBoolean()

    companion object {
        val serverValues = mutableMapOf<String, String>()
        private val instance = FirebaseRemoteConfig()

        fun getInstance() = instance
    }
}
