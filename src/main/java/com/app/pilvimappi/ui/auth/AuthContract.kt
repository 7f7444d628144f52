/*
 * Splits the auth screen into a View that the activity implements and a Presenter that is also the
 * AuthView listener. The presenter receives taps from the view and the three Facebook login
 * outcomes from the activity's callback.
 */
package com.app.pilvimappi.ui.auth

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView
import com.app.pilvimappi.ui.auth.ui.AuthView
import com.facebook.FacebookException

interface AuthContract {

    interface View : BaseView {
        fun setFacebookButtonLoading(loading: Boolean)
        fun loginFacebookWithPermissions(permissions: List<String>)
        fun showFacebookError()
        fun showFacebookUserError()
        fun showNetworkError()
        fun showError(message: String?)
        fun showLoginFragment()
        fun showSignUpFragment()
        fun openMainActivity()
    }

    /**
     * Listens to the auth screen's buttons and to the results of the Facebook login.
     */
    abstract class Presenter : BasePresenter<View>(), AuthView.Listener {
        abstract fun onFacebookLoginSuccess()
        abstract fun onFacebookLoginCancelled()
        /**
         * The error is nullable here; AuthActivity passes the FacebookException its callback
         * receives.
         */
        abstract fun onFacebookLoginError(error: FacebookException?)
    }
}
