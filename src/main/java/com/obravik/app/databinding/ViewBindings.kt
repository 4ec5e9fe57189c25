/*
 * Each class wraps the root view of one layout. inflate builds the layout with no parent, so the
 * caller must make root its content view, and the cast throws ClassCastException if the layout's
 * root is another view type. ActivityMainBinding looks its child views up once, when it is
 * constructed.
 */
package com.obravik.app.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.obravik.app.R

class ActivityLogoBinding(val root: FrameLayout) {
    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLogoBinding(inflater.inflate(R.layout.activity_logo, null, false) as FrameLayout)
    }
}

class ActivityMainBinding(val root: LinearLayout) {
    /**
     * An id missing from activity_main gives null here, and the non-null property then throws when
     * the binding is built.
     */
    val tvDeviceName: TextView = root.findViewById(R.id.tvDeviceName)
    val tvAndroidVersion: TextView = root.findViewById(R.id.tvAndroidVersion)
    val btnCheck: Button = root.findViewById(R.id.btnCheck)
    val rlProgressbar: RelativeLayout = root.findViewById(R.id.rlProgressbar)
    val rlResult: LinearLayout = root.findViewById(R.id.rlResult)
    val ivImage: ImageView = root.findViewById(R.id.ivImage)
    val tvResult: TextView = root.findViewById(R.id.tvResult)
    val tvPressure: TextView = root.findViewById(R.id.tvPressure)
    val bannerAdViewContainer: FrameLayout = root.findViewById(R.id.bannerAdViewContainer)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
