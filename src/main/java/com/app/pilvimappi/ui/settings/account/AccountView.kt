/*
 * Inflates the account settings layout into itself and forwards taps on the delete item to the
 * callback supplied by the activity.
 */
package com.app.pilvimappi.ui.settings.account

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.app.pilvimappi.R
import com.app.pilvimappi.ui.views.SettingItem

@SuppressLint("ViewConstructor")
class AccountView(context: Context, private val onDeleteAccountClicked: () -> Unit) : FrameLayout(context) {

    init {
        // The layout must be inflated before findViewById, or the delete item is not found.
        FrameLayout.inflate(context, R.layout.account_view, this)
        findViewById<SettingItem>(R.id.account_delete).setOnClickListener { onDeleteAccountClicked() }
    }

    fun show(state: AccountViewState) {}
}
