/*
 * State object handed from the account screen to AccountView.show.
 */
package com.app.pilvimappi.ui.settings.account

data class AccountViewState(
    val todoVal: Boolean
)
