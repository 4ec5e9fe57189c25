/*
 * Robolectric tests of MainActivity covering device info and banner, the barometer check, the menu
 * items, theme persistence and the back-press flow. reset empties Remote Config before each test,
 * and main is built lazily so a test can set Remote Config first. idle runs due main-looper tasks.
 * check expects the progress view at once and reads the result icon after 2000 ms. The barometer
 * is made present through Robolectric's shadow package manager and sensor manager.
 */
package com.obravik.app

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.view.menu.MenuItemImpl
import com.google.android.gms.ads.AdView
import com.obravik.CoreApplication
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = CoreApplication.getInstance()
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    // Draining the looper once lets work posted during creation finish before a test reads the
    // screen.
    private val main by lazy { controller.get().also { idle() } }

    @Before
    fun reset() = remoteConfig()

    private fun text(id: Int) = main.findViewById<TextView>(id).text
    private fun menu() = main.menu()
    private fun select(id: Int) = main.onOptionsItemSelected(menu().findItem(id))
    // Each call removes and returns the oldest intent the activity started, or null.
    private fun next() = shadowOf(main).nextStartedActivity
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    private fun check(): Int {
        main.findViewById<View>(R.id.btnCheck).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlProgressbar).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.rlResult).visibility)
        idle(2000)
        // createdFromResId tells which drawable resource the result icon was made from.
        return shadowOf(main.findViewById<ImageView>(R.id.ivImage).drawable).createdFromResId
    }

    @Test
    fun showsDeviceInfoAndBanner() {
        assertEquals((Build.MANUFACTURER + " " + Build.MODEL).uppercase(), text(R.id.tvDeviceName))
        assertEquals("Android 15 VANILLA_ICE_CREAM", text(R.id.tvAndroidVersion))
        assertTrue(main.findViewById<ViewGroup>(R.id.bannerAdViewContainer).getChildAt(0) is AdView)
    }

    @Test
    fun checkTellsWhetherThereIsABarometerAndFollowsPressure() {
        // Without the barometer feature the check ends with ic_failed.
        assertEquals(R.drawable.ic_failed, check())
        assertEquals("This device don't have barometer sensor", text(R.id.tvResult))
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true)
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE)
        sensors.addSensor(sensor)
        assertEquals(R.drawable.ic_ok, check())
        assertEquals("This device have barometer sensor", text(R.id.tvResult))
        // A reading sent to the registered listener updates tvPressure without another check.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(1013.5f)).build())
        assertEquals("Current pressure: 1013.5 hPa", text(R.id.tvPressure))
        // A new check is started and the activity paused mid-delay; after the delay no listener
        // may remain, and resuming registers exactly one.
        main.findViewById<View>(R.id.btnCheck).performClick()
        controller.pause()
        idle(2000)
        assertTrue(sensors.listeners.isEmpty())
        controller.resume()
        assertEquals(1, sensors.listeners.size)
    }

    @Test
    fun aboutAndGuideOpenAfterTheInterstitial() {
        // The interstitial's show calls its dismiss callback directly, so About starts within this
        // call.
        select(R.id.action_about)
        assertEquals(AboutActivity::class.java.name, next().component!!.className)
        idle()
        select(R.id.action_guide)
        assertEquals(GuideActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun purchaseWithoutBillingShowsServerMessage() {
        assertTrue(menu().findItem(R.id.action_purchase).isVisible)
        select(R.id.action_purchase)
        assertEquals(main.getString(R.string.donate_question), dialogText(R.id.tvMsg).text)
        // Confirming the donate dialog starts CoreApplication.purchase; the message asserted next
        // is the one shown when the product query fails, and godMode stays false.
        dialogText(R.id.btnOK).performClick()
        idle()
        assertEquals(main.getString(R.string.msg_can_not_connect_to_server), dialogText(R.id.tvMsg).text)
        assertFalse(app.isGodMode)
    }

    @Test
    fun proItemFollowsRemoteConfig() {
        assertFalse(menu().findItem(R.id.action_pro).isVisible)
        // MENU_PRO holding a package id shows the pro item and pushes guide into the overflow;
        // selecting pro opens that id's market page.
        remoteConfig("MENU_PRO" to "com.obravik.pro")
        assertTrue(menu().findItem(R.id.action_pro).isVisible)
        assertTrue((menu().findItem(R.id.action_guide) as MenuItemImpl).requiresOverflow())
        select(R.id.action_pro)
        assertEquals("market://details?id=com.obravik.pro", next().dataString)
    }

    @Test
    fun themeIsStoredAppliedAndRestoredAtStart() {
        select(R.id.action_theme)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(0, list.checkedItemPosition)
        // Row 2 is dark mode. The mode is then reset by hand, and app.onCreate must restore dark
        // from the stored index.
        list.performItemClick(null, 2, 2)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun backPressAsksRateOnceThenExitsOnSecondPress() {
        // With RATE true, the first back press asks for a rating. Both buttons must set click_rate
        // and finish, and only the negative one opens the app's store page.
        remoteConfig("RATE" to "true")
        for (button in listOf(BUTTON_POSITIVE, BUTTON_NEGATIVE)) {
            // Clearing click_rate each round makes every fresh activity ask again.
            app.tinyDB.putBoolean("click_rate", false)
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            activity.onBackPressedDispatcher.onBackPressed()
            click(button)
            assertTrue(app.tinyDB.getBoolean("click_rate") && activity.isFinishing)
            assertEquals(if (button == BUTTON_NEGATIVE) "market://details?id=com.obravik.app" else null,
                shadowOf(activity).nextStartedActivity?.dataString)
        }
        // FirebaseAnalytics writes each event to the log under its tag, so a rate entry proves the
        // choice was logged.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("rate") })
        // main is created only now, after click_rate was set, so back skips the question: the
        // first press shows a toast, the second finishes.
        main.onBackPressedDispatcher.onBackPressed()
        assertEquals(main.getString(R.string.msg_press_one_again), ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
