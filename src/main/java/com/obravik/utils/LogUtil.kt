/*
 * Tags each log line with the first stack frame outside LogUtil, so a call from
 * AboutActivity.onCreate is tagged AboutActivity#onCreate.
 */
package com.obravik.utils

import android.util.Log

object LogUtil {
    @JvmStatic
    fun d(message: String = "") {
        Log.d(tag(), message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e(tag(), message)
    }

    private fun tag(): String {
        val caller = Throwable().stackTrace.first { !it.className.startsWith(LogUtil::class.java.name) }
        return caller.className.substringAfterLast('.') + "#" + caller.methodName
    }
}
