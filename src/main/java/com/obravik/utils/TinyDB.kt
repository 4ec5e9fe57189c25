/*
 * Wraps a private SharedPreferences file named TinyDB; missing keys read as false or 0, and apply
 * lets reads see a write at once while the disk write finishes later.
 */
package com.obravik.utils

import android.content.Context

class TinyDB(context: Context) {
    private val preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE)

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
