/*
 * Leaves only onTextChanged abstract, so subclasses react to edits without writing the other two
 * callbacks.
 */
package com.app.pilvimappi.listener

import android.text.Editable
import android.text.TextWatcher

abstract class TextChangedListener : TextWatcher {
    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
}
