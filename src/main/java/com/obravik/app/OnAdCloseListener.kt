/*
 * BaseActivity.showInterstitial calls this after the ad is dismissed, or at once when no ad is
 * loaded.
 */
package com.obravik.app

interface OnAdCloseListener {
    fun gotoNextScreen()
}
