/*
 * Shows modal dialogs from an Activity or Context: bottom sheets inflated from layouts with one or
 * two buttons, and AppCompat alert dialogs with one button, two buttons or a single-choice list.
 * Each method builds its dialog, blocks closing by outside touch, shows it, and on a button press
 * dismisses it and then runs the caller's optional callback. The Context functions are extensions
 * declared inside the object, so callers need Alert in scope, such as through an import or
 * with(Alert), to reach them. No state is kept between calls.
 */
package com.obravik.utils

import android.app.Activity
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obravik.app.R

object Alert {
    /**
     * Uses the default OK label and no callback, so tapping the button only closes the sheet.
     */
    fun somethingWentWrong(context: Activity) {
        showBottomDialog(
            context,
            context.getString(R.string.something_went_wrong)
        )
    }

    fun somethingWentWrongWithServer(context: Activity) {
        showBottomDialog(
            context,
            context.getString(R.string.msg_can_not_connect_to_server)
        )
    }

    fun showYesNoBottomDialog(
        activity: Activity,
        message: String? = null,
        onOk: Runnable? = null,
        onNo: Runnable? = null,
        textOK: String = "OK",
        textCancel: String = "Cancel",
    ) {
        // A null message shows as empty text.
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_yes_no_message, null)
        val btnOk = dialogView.findViewById(R.id.btnOK) as AppCompatButton
        val btnCancel = dialogView.findViewById(R.id.btnCancel) as AppCompatButton
        val tvMsg = dialogView.findViewById(R.id.tvMsg) as TextView
        btnOk.text = textOK
        btnCancel.text = textCancel
        tvMsg.text = message ?: ""

        val dialog = BottomSheetDialog(activity, R.style.BottomMsgDialog)
        dialog.setContentView(dialogView)
        // Back presses and outside touches cannot close the sheet, so it closes through one of its
        // buttons.
        dialog.setCancelable(false)
        dialog.show()

        // The dismiss runs before the callback, so a callback that opens another dialog does so
        // after this sheet has closed.
        btnOk.setOnClickListener {
            LogUtil.d()
            dialog.dismiss()
            onOk?.run()
        }
        btnCancel.setOnClickListener {
            LogUtil.d()
            dialog.dismiss()
            onNo?.run()
        }
    }

    fun showBottomDialog(
        activity: Activity,
        message: String? = null,
        onOk: Runnable? = null,
        textOK: String = "OK",
    ) {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_message, null)
        val btnOk = dialogView.findViewById(R.id.btnOK) as AppCompatButton
        val tvMsg = dialogView.findViewById(R.id.tvMsg) as TextView
        btnOk.text = textOK
        tvMsg.text = message ?: ""

        val dialog = BottomSheetDialog(activity, R.style.BottomMsgDialog)
        dialog.setContentView(dialogView)
        dialog.setCancelable(false)
        dialog.show()

        // If onOk is null, tapping the button only dismisses the sheet.
        btnOk.setOnClickListener {
            LogUtil.d()
            dialog.dismiss()
            onOk?.run()
        }
    }

    fun Context.showAlertDialog(
        title: String = "",
        message: String,
        textOK: String = "OK",
        onOK: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(this)
        // An empty title is passed through as is.
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(textOK) { di, _ ->
            di.dismiss()
            onOK?.invoke()
        }
        builder.create().apply {
            // Only outside touches are blocked; a back press still cancels the dialog, and then
            // onOK does not run.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun Context.showFullAlertDialog(
        title: String = "",
        message: String,
        textOK: String = "OK",
        textCancel: String = "Cancel",
        onOK: (() -> Unit)? = null,
        onCancel: (() -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(textOK) { di, _ ->
            di.dismiss()
            onOK?.invoke()
        }
        // A back press cancels without calling either callback.
        builder.setNegativeButton(textCancel) { di, _ ->
            di.dismiss()
            onCancel?.invoke()
        }
        builder.create().apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    fun Context.showOptionsDialog(
        title: String,
        options: Array<String>,
        onCancel: (() -> Unit)? = null,
        onOptionSelected: (String, Int) -> Unit,
        defaultOptionIndex: Int = -1
    ) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        // An index of -1 leaves no item preselected. Tapping an item reports its text and index,
        // so tapping the second item of ["A","B"] calls onOptionSelected("B", 1) before the dialog
        // closes.
        builder.setSingleChoiceItems(options, defaultOptionIndex) { di, index ->
            onOptionSelected(options[index], index)
            di.dismiss()
        }
        // The label is fixed, and unlike the other buttons, this one runs the callback before
        // dismissing.
        builder.setNegativeButton("Cancel") { di, _ ->
            onCancel?.invoke()
            di.dismiss()
        }
        builder.create().apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }
}
