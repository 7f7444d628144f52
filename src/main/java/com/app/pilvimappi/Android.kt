/*
 * Kotlin extensions for view visibility and for checking typed email and PIN text; a PIN must be 4
 * to 6 characters that parse as an Int above zero.
 */
package com.app.pilvimappi

import android.util.Patterns
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE

fun View.isVisible(): Boolean {
    return this.visibility == VISIBLE
}

fun View.setVisible(visible: Boolean, falseIsGone: Boolean = true) {
    when (visible) {
        true -> visibility = VISIBLE
        false -> visibility = if (falseIsGone) GONE else INVISIBLE
    }
}

fun String.isValidEmail() = this.isNotBlank() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * For example, "0000" has four digits but parses to 0 and fails, while "0123" parses to 123 and
 * passes.
 */
fun String.isValidPIN() = this.isNotBlank() && this.length >= 4 && this.length <= 6 && this.isPositiveInteger()

fun String?.isPositiveInteger(): Boolean {
    if (this == null)
        return false

    try {
        return Integer.parseInt(this) > 0
    } catch (e: Exception) {
        // not a number
    }
    return false
}
