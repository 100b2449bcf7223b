package am.mediastre.mediastreamplatformsdkandroid.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Shows a modal dialog with a title, a message and two buttons; the dialog is not cancelable, so
 * one of the buttons must be pressed. largeMargins pads the message more (TV screens).
 */
fun showAlertDialog(
    context: Context,
    title: String,
    message: String,
    positiveButtonText: String,
    negativeButtonText: String,
    positiveButtonListener: (DialogInterface) -> Unit = {},
    negativeButtonListener: (DialogInterface) -> Unit = {},
    largeMargins: Boolean = false
): AlertDialog {
    val padding = (context.resources.displayMetrics.density * if (largeMargins) 48 else 24).toInt()
    val messageView = TextView(context).apply {
        text = message
        setPadding(padding, padding / 2, padding, 0)
    }
    val dialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setView(FrameLayout(context).apply { addView(messageView) })
        .setCancelable(false)
        .setPositiveButton(positiveButtonText) { dialog, _ -> positiveButtonListener(dialog) }
        .setNegativeButton(negativeButtonText) { dialog, _ -> negativeButtonListener(dialog) }
        .create()
    dialog.show()
    return dialog
}
