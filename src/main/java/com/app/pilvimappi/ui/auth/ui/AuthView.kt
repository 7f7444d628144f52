/*
 * Builds the sign-in screen from the auth_view layout and forwards clicks on its Facebook, login
 * and sign-up buttons to the Listener given at construction, while setFacebookButtonLoading lets
 * the caller switch the Facebook button's loading state.
 */
package com.app.pilvimappi.ui.auth.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import com.app.pilvimappi.R
import com.app.pilvimappi.ui.views.PMButton
import com.app.pilvimappi.ui.views.SecondaryButton

/**
 * Lint is silenced because the only constructor needs a Listener, so this view can be built in
 * code but not inflated from XML.
 */
@SuppressLint("ViewConstructor")
class AuthView(context: Context, private val listener: Listener) : FrameLayout(context) {

    interface Listener {
        fun onLoginClicked()
        fun onSignUpClicked()
        fun onFacebookClicked()
    }

    init {
        inflate(context, R.layout.auth_view, this)

        findViewById<SecondaryButton>(R.id.auth_facebook_button).setOnClickListener {
            listener.onFacebookClicked()
        }

        findViewById<PMButton>(R.id.auth_login_button).setOnClickListener {
            listener.onLoginClicked()
        }

        findViewById<PMButton>(R.id.auth_sign_up_button).setOnClickListener {
            listener.onSignUpClicked()
        }
    }

    /**
     * Finds the button again on each call; it is always present because init inflates the layout
     * in the constructor.
     */
    fun setFacebookButtonLoading(loading: Boolean) {
        findViewById<SecondaryButton>(R.id.auth_facebook_button).setLoading(loading)
    }
}
