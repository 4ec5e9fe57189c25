/*
 * Shared test helpers plus Robolectric tests of the launch path through LogoActivity. remoteConfig
 * replaces the server values and activates them, and click presses a dialog button and drains
 * queued work. menu builds and prepares a fresh options menu, and buyPremium feeds a purchase
 * report into CoreApplication so godMode turns on. The tests cover consent then intro on first
 * start, the premium path that skips consent and ads, and leaving the splash early.
 */
package com.obravik.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * idleFor advances the main-looper clock and runs every task due within that span; 0 runs only
 * tasks already due.
 */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun remoteConfig(vararg values: Pair<String, String>) {
    FirebaseRemoteConfig.serverValues.clear()
    FirebaseRemoteConfig.serverValues.putAll(values)
    // Activation is immediate, so an activity created afterwards reads the new values.
    FirebaseRemoteConfig.getInstance().fetchAndActivate()
}

fun click(button: Int) {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    idle()
}

fun MainActivity.menu() = MenuBuilder(this).also { onCreateOptionsMenu(it); onPrepareOptionsMenu(it) }

// What the billing library reports when the premium is bought
fun buyPremium() = CoreApplication.getInstance().onPurchasesUpdated(
    BillingResult.newBuilder().setResponseCode(0).build(),
    listOf(Purchase("""{"productId":"premium","purchaseToken":"t","acknowledged":true}""", ""))
)

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = CoreApplication.getInstance()

    // Gives the splash 10 seconds of looper time, checks that it finished, and returns the class
    // it opened.
    private fun launch(): String {
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        idle(10000)
        assertTrue(logo.isFinishing)
        return shadowOf(logo).nextStartedActivity.component!!.className
    }

    private fun consentStatus() = UserMessagingPlatform.getConsentInformation(app).consentStatus

    @Test
    fun firstStartAsksConsentThenOpensIntroAndIntroLeadsToMain() {
        assertEquals(IntroActivity::class.java.name, launch())
        // The first launch shows the consent form, which leaves the status OBTAINED.
        assertEquals(ConsentStatus.OBTAINED, consentStatus())

        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<View>(R.id.btnStart).performClick()
        assertTrue(intro.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(intro).nextStartedActivity.component!!.className)
        // With INTRO now stored, the next launch goes straight to MainActivity.
        assertEquals(MainActivity::class.java.name, launch())
    }

    @Test
    fun godModeSkipsConsentAdsAndPurchase() {
        buyPremium()
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        // With godMode set, 300 ms is enough to reach intro, and the status stays REQUIRED because
        // no form is shown.
        idle(300)
        assertEquals(IntroActivity::class.java.name, shadowOf(logo).nextStartedActivity.component!!.className)
        assertEquals(ConsentStatus.REQUIRED, consentStatus())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No banner is added and the purchase item is hidden; about opens without waiting for an
        // ad.
        assertEquals(0, main.findViewById<ViewGroup>(R.id.bannerAdViewContainer).childCount)
        val menu = main.menu()
        assertFalse(menu.findItem(R.id.action_purchase).isVisible)
        main.onOptionsItemSelected(menu.findItem(R.id.action_about))
        assertEquals(AboutActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun backingOutOfTheSplashOpensNothing() {
        // The splash is backed out of and destroyed before its delay ends, and the delayed start
        // must then be dropped.
        val logo = Robolectric.buildActivity(LogoActivity::class.java).create().start()
        logo.get().onBackPressedDispatcher.onBackPressed()
        logo.stop().destroy()
        idle(10000)
        assertNull(shadowOf(logo.get()).nextStartedActivity)
    }
}
