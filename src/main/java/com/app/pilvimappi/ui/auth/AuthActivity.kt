/*
 * Wires the auth screen to its presenter. The AuthView built here sends button taps to the
 * presenter, and the presenter answers through the View methods. Facebook login runs as a started
 * activity; its answer reaches the presenter through onActivityResult, the callback manager and
 * the callback registered in onCreate. The login and sign-up forms share one container, so showing
 * one replaces the other and closing removes whichever is there.
 */
package com.app.pilvimappi.ui.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.MainActivity
import com.app.pilvimappi.R
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.auth.ui.AuthView
import com.app.pilvimappi.ui.login.LoginFragment
import com.app.pilvimappi.ui.signup.SignUpFragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

/**
 * Hosts the auth buttons and, over them, the login or sign-up form; runs the Facebook login and
 * hands its result to the presenter.
 */
class AuthActivity : BaseActivity<AuthContract.Presenter, AuthContract.View>(), AuthContract.View,
        LoginFragment.Listener, SignUpFragment.Listener {

    /**
     * Set inside getLayoutRes, which the base onCreate calls; the View methods that use it work
     * only after that.
     */
    private lateinit var view: AuthView
    private val callbackManager = CallbackManager.Factory.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate because the presenter is created there; reading it
        // earlier would throw.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) = presenter.onFacebookLoginSuccess()

            override fun onCancel() = presenter.onFacebookLoginCancelled()

            override fun onError(error: FacebookException) = presenter.onFacebookLoginError(error)
        })
    }

    /**
     * The presenter doubles as AuthView's listener, so the view's buttons talk to it directly.
     */
    override fun getLayoutRes(): View = AuthView(this, presenter).also { view = it }

    override fun getView(): AuthContract.View = this

    override fun createPresenter(): AuthContract.Presenter = AuthPresenter()

    /**
     * The base passes this null to setSupportActionBar, so the screen gets no support action bar.
     */
    override fun setupToolbar(): Toolbar? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Facebook login screen answers here; the callback manager passes it to the callback.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun setFacebookButtonLoading(loading: Boolean) {
        view.setFacebookButtonLoading(loading)
    }

    /**
     * Opens Facebook's login for this activity; its outcome comes back through onActivityResult.
     */
    override fun loginFacebookWithPermissions(permissions: List<String>) {
        LoginManager.getInstance().logInWithReadPermissions(this, permissions)
    }

    override fun showFacebookError() {
        showToast(R.string.auth_facebook_error)
    }

    override fun showFacebookUserError() {
        showToast(R.string.auth_facebook_user_error)
    }

    override fun showNetworkError() {
        showToast(R.string.err_msg_no_internet)
    }

    override fun showError(message: String?) {
        showToast(message)
    }

    override fun showLoginFragment() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.auth_fragment_container, LoginFragment.getFragment()).commit()
    }

    override fun showSignUpFragment() {
        supportFragmentManager.beginTransaction()
                .replace(R.id.auth_fragment_container, SignUpFragment.getFragment()).commit()
    }

    override fun closeLoginFragment() = closeFragment()

    override fun closeSignUpFragment() = closeFragment()

    /**
     * Removes whatever fragment is in the container, login or sign-up alike, and does nothing when
     * the container is empty. No back stack is used, so Back still goes to the presenter.
     */
    private fun closeFragment() {
        supportFragmentManager.findFragmentById(R.id.auth_fragment_container)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    override fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, AuthActivity::class.java))
        }
    }
}
