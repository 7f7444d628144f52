package com.app.pilvimappi.dialogs

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * An alert with the message and one button; the button's listener is the only way out, so the
 * dialog can't be cancelled.
 */
class ErrorDialog(context: Context, message: String, action: String, listener: DialogInterface.OnClickListener)
    : AlertDialog.Builder(context) {
    init {
        setMessage(message)
        setPositiveButton(action, listener)
        // Without this, back or a tap outside would close the alert without the listener running.
        setCancelable(false)
    }
}
