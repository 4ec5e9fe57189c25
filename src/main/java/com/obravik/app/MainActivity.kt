/*
 * Runs a barometer check screen that shows device info, reports whether the device declares a
 * barometer feature, and then streams live pressure readings into a text view. Tapping the check
 * button hides the result for two seconds and then shows the verdict. On success, setupSensor
 * stores the pressure sensor, and onResume and onPause register and unregister the listener while
 * that sensor is set. The About and Guide menu items record a target in mScreen before showing an
 * interstitial, and gotoNextScreen opens whichever screen was recorded. The back button either
 * asks for a rating or needs a second press within two seconds.
 */
package com.obravik.app

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.obravik.CoreApplication
import com.obravik.app.databinding.ActivityMainBinding
import com.obravik.utils.AnalyticsUtils
import com.obravik.utils.LogUtil
import com.obravik.utils.openGooglePlay
import java.util.Locale

class MainActivity : BaseActivity("BANNER_ADMOB", "INTERSTITIAL_ADMOB"), View.OnClickListener, OnAdCloseListener {
    private lateinit var binding: ActivityMainBinding
    /**
     * Time of the last back press in milliseconds, where 0 means there has been none yet, compared
     * against a 2000 ms window in the back callback.
     */
    private var mBackPressed: Long = 0
    /**
     * Stays null until About or Guide is chosen, and gotoNextScreen does nothing while it is null.
     */
    private var mScreen: SCREEN? = null
    /**
     * Stays null until a successful check, so the lifecycle registration in onResume and onPause
     * is skipped before that.
     */
    private var mBarometerSensor: Sensor? = null
    private val mSensorManager by lazy { getSystemService(SENSOR_SERVICE) as SensorManager }

    enum class SCREEN {
        ABOUT,
        GUIDE
    }

    /**
     * mScreen is never cleared, so a later call opens the last chosen screen again.
     */
    override fun gotoNextScreen() {
        if (mScreen == SCREEN.ABOUT) {
            startActivity(Intent(this@MainActivity, AboutActivity::class.java))
        } else if (mScreen == SCREEN.GUIDE) {
            startActivity(Intent(this@MainActivity, GuideActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = this.getString(R.string.app_name)
        // Registers this activity as the ad close listener.
        setAdListener(this)
        onBackPress()
        // God mode skips ad loading, and onPrepareOptionsMenu also hides the purchase item in that
        // mode.
        if (CoreApplication.getInstance().isGodMode()) {
            LogUtil.d("Run in god mode")
        } else {
            loadADS()
        }
        showDeviceInfo()
        binding.btnCheck.setOnClickListener(this)

        //Reset screen
        binding.rlProgressbar.visibility = View.GONE
        binding.rlResult.visibility = View.VISIBLE
        binding.tvPressure.text = ""
        binding.tvPressure.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Before the first successful check the sensor is null and nothing is registered.
        mBarometerSensor?.let { mSensorManager.registerListener(sensorEventListener, it, SensorManager.SENSOR_DELAY_NORMAL) }
    }

    override fun onPause() {
        super.onPause()
        if (mBarometerSensor != null) {
            // Mirrors onResume so no readings arrive while the activity is paused.
            mSensorManager.unregisterListener(sensorEventListener, mBarometerSensor)
        }
    }


    private val sensorEventListener = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
            LogUtil.d("accuracy $accuracy")
        }

        override fun onSensorChanged(event: SensorEvent?) {
            event?.let {
                // For a pressure sensor, values[0] is the atmospheric pressure in hPa, and each
                // event overwrites the previous text.
                binding.tvPressure.text = "Current pressure: ${event.values[0]} hPa"
            }
        }

    }

    private fun setupSensor() {
        if (isSupport()) {
            mBarometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)
            // If the activity is already resumed, onResume will not run again to register, so
            // registration happens here; otherwise onResume takes care of it.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) mSensorManager.registerListener(sensorEventListener, mBarometerSensor, SensorManager.SENSOR_DELAY_NORMAL)
            binding.tvPressure.visibility = View.VISIBLE
        }
    }

    override fun loadADS() {
        LogUtil.d()
        loadInterstitial()
        binding.apply {
            loadBannerADMOB(bannerAdViewContainer)
        }

    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val pro = menu.findItem(R.id.action_pro)
        val guide = menu.findItem(R.id.action_guide)
        val purchase = menu.findItem(R.id.action_purchase)
        purchase?.isVisible = !CoreApplication.getInstance().isGodMode()
        guide?.isVisible = true
        if (pro != null && guide != null) {
            // An empty MENU_PRO value hides the pro item, while any non-empty value shows it and
            // moves the guide item into the overflow menu.
            val stringProduct = FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
            if (TextUtils.isEmpty(stringProduct)) {
                pro.isVisible = false
            } else {
                guide.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
                pro.isVisible = true
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_about -> {
                mScreen = SCREEN.ABOUT
                // The target is stored before the interstitial is shown so that gotoNextScreen
                // knows which screen to open.
                showInterstitial()
                true
            }
            R.id.action_purchase -> {
                showDonateDialog()
                true
            }
            R.id.action_guide -> {
                mScreen = SCREEN.GUIDE
                showInterstitial()
                true
            }
            R.id.action_pro -> {
                val productId: String = FirebaseRemoteConfig.getInstance().getString("MENU_PRO")
                openGooglePlay(this@MainActivity, productId)
                true
            }
            R.id.action_theme -> {
                showThemeSettingDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun onBackPress() {
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The rating prompt appears only while click_rate is unset and the remote RATE
                // flag is true. Both buttons set click_rate, but cancelling the dialog leaves it
                // unset, so the prompt can return.
                if (!CoreApplication.getInstance().getTinyDB().getBoolean("click_rate") && FirebaseRemoteConfig.getInstance().getBoolean("RATE")) {
                    val message = this@MainActivity.getString(R.string.do_you_like)
                    AlertDialog.Builder(this@MainActivity)
                            .setMessage(message)
                            .setCancelable(true)
                            .setNegativeButton(this@MainActivity.getString(R.string.rate) + " 4* 5*") { dialog, id ->
                                AnalyticsUtils.rateEvent(false)
                                CoreApplication.getInstance().getTinyDB().putBoolean("click_rate", true)
                                openGooglePlay(this@MainActivity, packageName)
                                exit()
                            }
                            .setPositiveButton(R.string.exit) { dialog, id ->
                                CoreApplication.getInstance().getTinyDB().putBoolean("click_rate", true)
                                exit()
                            }
                            .create().show()
                } else {
                    // Example: a press at 10000 ms stores 10000, and a second press at 11500 ms
                    // exits because 12000 > 11500. A second press at 12500 ms instead shows the
                    // toast again and stores the new time.
                    if (mBackPressed + 2000 > System.currentTimeMillis()) {
                        exit()
                    } else {
                        Toast.makeText(baseContext, R.string.msg_press_one_again, Toast.LENGTH_SHORT).show()
                        mBackPressed = System.currentTimeMillis()
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        // Repeats the reset done in onCreate so an old verdict and reading are hidden during the
        // new check.
        binding.rlProgressbar.visibility = View.VISIBLE
        binding.rlResult.visibility = View.GONE
        binding.tvPressure.text = ""
        binding.tvPressure.visibility = View.GONE
        // The 2000 ms delay keeps the progress view visible before the verdict appears.
        Handler(mainLooper).postDelayed({
            if (isSupport()) {
                binding.tvResult.text = "This device have barometer sensor"
                binding.ivImage.setImageResource(R.drawable.ic_ok)
                setupSensor()
            } else {
                binding.tvResult.text = "This device don't have barometer sensor"
                binding.ivImage.setImageResource(R.drawable.ic_failed)
            }
            binding.rlProgressbar.visibility = View.GONE
            binding.rlResult.visibility = View.VISIBLE
        }, 2000)
    }

    private fun showDeviceInfo() {
        // Example: a manufacturer of "acme" and a model of "x1" are shown as "ACME X1".
        val deviceName = Build.MANUFACTURER.uppercase(Locale.ROOT) + " " + Build.MODEL.uppercase(Locale.ROOT)
        binding.tvDeviceName.text = deviceName
        // Version code name is the name of the VERSION_CODES field whose value is the SDK level
        binding.tvAndroidVersion.text = "Android ${Build.VERSION.RELEASE} ${Build.VERSION_CODES::class.java.fields.last { it.getInt(null) == Build.VERSION.SDK_INT }.name}"
    }

    private fun isSupport(): Boolean {
        // Checks only the declared system feature and does not query SensorManager, so setupSensor
        // relies on getDefaultSensor for the actual sensor.
        return packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)
    }
}
