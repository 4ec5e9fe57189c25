/*
 * Reads a color resource through ContextCompat, resolved against this context's theme.
 */
package com.obravik.utils.extension

import android.content.Context
import androidx.core.content.ContextCompat

fun Context.color(id: Int): Int = ContextCompat.getColor(this, id)
