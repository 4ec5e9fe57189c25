/*
 * Robolectric tests of the Alert dialogs, hosted by an IntroActivity. Callbacks append to calls,
 * and the bottom-dialog callbacks also append whether the dialog was still showing. The final list
 * therefore pins down both the order of the callbacks and that each button closes its dialog
 * before its callback runs.
 */
package com.obravik.app

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.obravik.utils.Alert
import com.obravik.utils.Alert.showAlertDialog
import com.obravik.utils.Alert.showFullAlertDialog
import com.obravik.utils.Alert.showOptionsDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AlertTest {
    private val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private fun dialog() = ShadowDialog.getLatestDialog()
    private fun text(id: Int) = dialog().findViewById<TextView>(id)

    // Records the call and whether its dialog was still showing then
    private fun record(name: String) = Runnable { calls.add(name + dialog().isShowing) }

    @Test
    fun bottomDialogsCloseOnlyByTheirButtonsBeforeTheCallback() {
        Alert.showBottomDialog(activity, null, record("ok"))
        // A null message shows as empty text.
        assertEquals("", text(R.id.tvMsg).text)
        // Back must neither close a bottom dialog nor run its callback; only the later OK click
        // adds okfalse.
        dialog().onBackPressed()
        text(R.id.btnOK).performClick()
        // The last two arguments replace the button labels; the next dialog keeps the defaults.
        Alert.showYesNoBottomDialog(activity, "?", record("yes"), record("no"), "Yes", "No")
        assertEquals("Yes", text(R.id.btnOK).text)
        assertEquals("No", text(R.id.btnCancel).text)
        text(R.id.btnOK).performClick()
        Alert.showYesNoBottomDialog(activity, "?", record("yes"), record("no"))
        text(R.id.btnCancel).performClick()
        assertEquals(listOf("okfalse", "yesfalse", "nofalse"), calls)
    }

    @Test
    fun alertDialogsRunTheirCallbacks() {
        activity.showAlertDialog("Title", "Message", "Fine") { calls.add("ok") }
        assertEquals("Fine", (dialog() as AlertDialog).getButton(BUTTON_POSITIVE).text)
        click(BUTTON_POSITIVE)
        activity.showFullAlertDialog("Title", "Message", onOK = { calls.add("ok") }, onCancel = { calls.add("cancel") })
        click(BUTTON_NEGATIVE)
        val options = arrayOf("a", "b", "c")
        // The last argument preselects index 1. Clicking row 2 passes option c with index 2, which
        // records c2 and closes the dialog.
        activity.showOptionsDialog("Pick", options, { calls.add("cancel") }, { option, index -> calls.add("$option$index") }, 1)
        assertEquals(1, (dialog() as AlertDialog).listView.checkedItemPosition)
        (dialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        assertFalse(dialog().isShowing)
        // Without a default index, the negative button runs the cancel callback.
        activity.showOptionsDialog("Pick", options, { calls.add("cancel") }, { option, index -> calls.add("$option$index") })
        click(BUTTON_NEGATIVE)
        assertEquals(listOf("ok", "cancel", "c2", "cancel"), calls)
    }
}
