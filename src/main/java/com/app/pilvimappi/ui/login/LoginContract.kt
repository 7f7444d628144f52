/*
 * Defines the login screen's view and presenter pair. The presenter takes email and pin input,
 * submit, forgot-pin and close events. The view exposes the button, error, toast and navigation
 * actions the presenter drives.
 */
package com.app.pilvimappi.ui.login

import com.app.pilvimappi.ui.fragments.BasePresenter
import com.app.pilvimappi.ui.fragments.BaseView

interface LoginContract {

  interface View : BaseView {
    fun setLoginButtonEnabled(enable: Boolean)
    fun setPrimaryButtonLoading(loading: Boolean)
    fun showCloseButton()
    fun hideCloseButton()
    fun showInvalidEmailForForgotPin()
    fun showRecoveryEmailSent()
    fun showSendPinRecoveryEmailError()

    fun openMainActivity()
    fun showLoginError()
    fun hideLoginError()
    fun setLoginError(message: String?)
    fun closeFragment()
  }

  abstract class Presenter : BasePresenter<View>() {
    /**
     * LoginFragment calls this on every text change in either field.
     */
    abstract fun onUserInput(email: String, pin: String)
    abstract fun onForgotPinClicked(email: String)
    abstract fun onSubmit(email: String, pin: String)
    abstract fun onCloseClicked()
  }
}
