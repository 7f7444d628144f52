/*
 * Acts as the login screen's view. It sends clicks and text changes, with the email and pin
 * trimmed, to a LoginPresenter. It then carries out the presenter's requests by toggling the
 * button, error label and close button, showing toasts or starting MainActivity. Closing goes to
 * the hosting activity through Listener, and onAttach requires that activity to be an
 * AuthActivity.
 */
package com.app.pilvimappi.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import com.app.pilvimappi.MainActivity
import com.app.pilvimappi.R
import com.app.pilvimappi.listener.TextChangedListener
import com.app.pilvimappi.setVisible
import com.app.pilvimappi.ui.auth.AuthActivity
import com.app.pilvimappi.ui.fragments.BaseFragment
import kotlinx.android.synthetic.main.view_login.*

class LoginFragment : BaseFragment<LoginContract.Presenter, LoginContract.View>(), LoginContract.View {

  companion object {
    fun getFragment() = LoginFragment()
  }

  private var listener: Listener? = null

  override fun getViewRes(): Int = R.layout.view_login

  override fun initViews() {
    login_close.setOnClickListener {
      presenter.onCloseClicked()
    }
    login_button.setOnClickListener {
      onSubmit()
    }
    login_forgot_pin_button.setOnClickListener {
      presenter.onForgotPinClicked(login_email.text.trim().toString())
    }
    login_email.addTextChangedListener(textChangedListener)
    login_pin.addTextChangedListener(textChangedListener)
  }

  // A single instance serves both fields, so an edit to either sends the current values of both.
  private val textChangedListener = object : TextChangedListener() {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      onUserInput()
    }
  }

  private fun onUserInput() {
    val email = login_email.text.trim().toString()
    val pin = login_pin.text.trim().toString()
    presenter.onUserInput(email, pin)
  }

  private fun onSubmit() {
    val email = login_email.text.trim().toString()
    val pin = login_pin.text.trim().toString()
    presenter.onSubmit(email, pin)
  }

  override fun createPresenter(): LoginContract.Presenter = LoginPresenter()

  override fun getFragmentView(): LoginContract.View = this

  // Does nothing while no host activity has been attached.
  override fun closeFragment() {
    listener?.closeLoginFragment()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      // A host that is not an AuthActivity fails this cast, and the exception is rethrown with a
      // message naming the host.
      listener = activity as AuthActivity
    } catch (e: ClassCastException) {
      throw ClassCastException("${activity} must implement LoginFragment.Listener")
    }
  }

  override fun setLoginButtonEnabled(enable: Boolean) {
    login_button.isEnabled = enable
  }

  override fun setPrimaryButtonLoading(loading: Boolean) {
    login_button.setLoading(loading)
  }

  override fun showCloseButton() {
    login_close.setVisible(true)
  }

  override fun hideCloseButton() {
    login_close.setVisible(false)
  }

  override fun showInvalidEmailForForgotPin() {
    showToast(R.string.login_invalid_email)
  }

  override fun showRecoveryEmailSent() {
    showToast(R.string.login_recovery_email_sent)
  }

  override fun showSendPinRecoveryEmailError() {
    showToast(R.string.login_recovery_email_error)
  }

  override fun openMainActivity() {
    startActivity(
      Intent(
        activity,
        MainActivity::class.java
      )
    )
  }

  override fun showLoginError() {
    login_error.setVisible(true)
  }

  override fun hideLoginError() {
    login_error.setVisible(false)
  }

  // A null message leaves the label empty.
  override fun setLoginError(message: String?) {
    login_error.text = message
  }

  @SuppressLint("SetTextI18n")
  private fun loadCredentials() {
    login_email.setText("user@mail.example")
    login_pin.setText("0000")
  }

  // The host activity must provide this so closeFragment can ask it to remove the login screen.
  interface Listener {
    fun closeLoginFragment()
  }
}
