/*
 * Pressing start saves the INTRO flag in TinyDB, opens MainActivity and finishes this screen, so
 * back does not return to it.
 */
package com.obravik.app

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.obravik.CoreApplication

class IntroActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<View>(R.id.btnStart).setOnClickListener {
            CoreApplication.getInstance().tinyDB.putBoolean("INTRO", true)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
