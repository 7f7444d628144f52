package com.app.pilvimappi.ui

import com.app.pilvimappi.R
import com.app.pilvimappi.repo.AuthRepo
import com.kasparpeterson.simplemvp.MVPBasePresenter

/**
 * Base of the screens' presenters: back finishes by default, and logout clears the token and
 * restarts from the splash.
 */
abstract class BasePresenter<V : BaseView> : MVPBasePresenter<V>() {

    // Back, the toolbar's and the hardware key's, leaves the screen unless a presenter says
    // otherwise.
    open fun onBackPressed() {
        onView { it.finish() }
    }

    protected fun logout() {
        // The stored token is removed before the restart so the relaunched app does not find the
        // old session.
        AuthRepo().removeToken()
        onView { it.restartApp() }
    }

    // Called from onAuthExpired, after onApiError has already logged out on the AuthException.
    protected fun onSessionExpired() {
        onView { it.showToast(R.string.main_auth_error) }
    }
}
