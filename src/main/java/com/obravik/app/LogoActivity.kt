/*
 * Runs a launch screen that chains startup steps and then hands off to the next activity. After
 * the layout is shown, the billing connection callback starts the remote config fetch. That fetch
 * then leads to the consent check, which ends in openNextScreen. The config fetch and the consent
 * update each race a CountDownTimer, so a slow or silent service cannot hold the screen open. Each
 * race is decided by a local flag shared by the timer and the callback. Both run on the main
 * thread, so whichever fires first wins and the other does nothing.
 */
package com.obravik.app

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.app.databinding.ActivityLogoBinding
import com.obravik.utils.LogUtil
import com.obravik.utils.extension.color
import androidx.appcompat.app.AppCompatActivity

class LogoActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLogoBinding

    private lateinit var consentInformation: ConsentInformation
    private var consentForm: ConsentForm? = null
    /**
     * Holds only the most recently started timer, so onDestroy can cancel it. Starting the consent
     * timer replaces the config timer, which by then has either finished or been cancelled.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // full screen
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = this.color(R.color.transparent)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hides navigation

        binding = ActivityLogoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        CoreApplication.instance.connectToGoogleBilling { success ->
            LogUtil.d("[GoogleBilling] $success")

            loadRemoteConfig()
        }
    }

    private fun loadRemoteConfig() {
        LogUtil.d()

        // Moves on to the GDPR check if remote config does not answer in time
        var isTimerFinished = false
        // Gives the fetch 3000 ms. The empty onTick is needed only because CountDownTimer requires
        // it.
        val timer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (isTimerFinished.not()) {
                    isTimerFinished = true
                    LogUtil.e("[RemoteConfig] timeout")
                    checkGDPR()
                }
            }
        }
        this.timer = timer.start()

        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // Passing the activity ties the listener to its lifecycle. If the fetch completes after
        // the timer has fired, the flag blocks a second call to checkGDPR.
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (isTimerFinished.not()) {
                timer.cancel()

                if (task.isSuccessful) {
                    LogUtil.e("[RemoteConfig] OK")
                } else {
                    LogUtil.e("[RemoteConfig] failed")
                }

                checkGDPR()
            }
        }
    }

    fun checkGDPR() {
        LogUtil.d()

        // When isGodMode is set, the consent request is skipped entirely. The next screen opens
        // after a 300 ms delay.
        if (CoreApplication.instance.isGodMode) {
            LogUtil.d("Purchase mode")

            Handler(mainLooper).postDelayed({
                openNextScreen()
            }, 300)

            return
        }

        // Opens the next screen if the consent info update does not answer in time
        var isTimerFinished = false
        // The consent update gets a longer window than the config fetch: 5000 ms against 3000 ms.
        val timer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (isTimerFinished.not()) {
                    isTimerFinished = true
                    LogUtil.e("[GDPR] timeout")
                    openNextScreen()
                }
            }
        }
        this.timer = timer.start()

        val params = ConsentRequestParameters.Builder().build()
        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Both the success and the failure listener first check the flag and cancel the timer. A
        // late reply therefore cannot open the next screen after the timeout already has. A
        // failure leads straight on without a form.
        consentInformation.requestConsentInfoUpdate(this, params,
            {
                if (isTimerFinished.not()) {
                    timer.cancel()

                    LogUtil.d("#OnConsentInfoUpdateSuccessListener ${consentInformation.isConsentFormAvailable}")
                    if (consentInformation.isConsentFormAvailable) {
                        loadForm()
                    } else {
                        openNextScreen()
                    }
                }
            },
            {
                if (isTimerFinished.not()) {
                    timer.cancel()

                    LogUtil.d("#OnConsentInfoUpdateFailureListener")
                    openNextScreen()
                }
            })
    }

    private fun loadForm() {
        LogUtil.d()
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
            this,
            { consentForm ->
                this.consentForm = consentForm
                // The form is shown only while consent is still REQUIRED. Any other status
                // continues to the next screen.
                if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    // Dismissing the form reloads it, and the new form is shown again if the
                    // status is still REQUIRED. The screen only moves on once the status changes
                    // or loading fails.
                    consentForm.show(
                        this,
                        {
                            // Handle dismissal by reloading form.
                            loadForm()
                        }
                    )
                } else {
                    openNextScreen()
                }
            },
            {
                LogUtil.d("#loadForm error")
                openNextScreen()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a pending timer so its onFinish cannot open a screen after this activity is
        // destroyed.
        timer?.cancel()
    }

    fun openNextScreen() {
        LogUtil.d()

        // A true INTRO flag in tinyDB sends the user to MainActivity, and false sends them to
        // IntroActivity. Calling finish removes this screen from the back stack.
        val intent = if (CoreApplication.instance.tinyDB.getBoolean("INTRO")) {
            Intent(this, MainActivity::class.java)
        } else {
            Intent(this, IntroActivity::class.java)
        }
        startActivity(intent)
        finish()
    }
}
