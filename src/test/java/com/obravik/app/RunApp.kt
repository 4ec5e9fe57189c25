/*
 * Follows the app as a launch would. Starting from the launcher intent, it builds each activity,
 * gives it 10 seconds of main-looper time and prints the non-empty text of every TextView in it.
 * It then follows the intent that activity started until one starts nothing. Nothing is asserted,
 * so the run only prints a trace of the screens.
 */
package com.obravik.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            idle(10000)
            println(activity.javaClass.simpleName + ": " + texts(activity.window.decorView).joinToString(" | "))
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /**
     * Walks the view tree depth first; Buttons count because they are TextViews, and other leaves
     * add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
