/*
 * Holds the stored user, possibly null, for ProfileView to display.
 */
package com.app.pilvimappi.ui.settings.profile

import com.app.pilvimappi.models.User

data class ProfileViewState(
        val user: User?
)
