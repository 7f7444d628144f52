/*
 * Drives the login screen by checking input, requesting a PIN recovery email and authenticating
 * with email and PIN. A submit first fetches the Firebase instance token, then passes it to the
 * auth repository. On success the user, token and safe are stored and the main activity opens. On
 * failure the view shows the error. Both network calls show the primary button as loading and hide
 * the close button, and each outcome undoes that.
 */
package com.app.pilvimappi.ui.login

import com.app.pilvimappi.isValidEmail
import com.app.pilvimappi.isValidPIN
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

class LoginPresenter : LoginContract.Presenter() {

    private val authRepo = AuthRepo()
    private val userRepo = UserRepo()

    override fun onCloseClicked() {
        onView { it.closeFragment() }
    }

    /**
     * An invalid address stops here before any request is sent, so the loading state is never
     * entered.
     */
    override fun onForgotPinClicked(email: String) {
        if (!email.isValidEmail()) {
            onView { it.showInvalidEmailForForgotPin() }
            return
        }

        onView {
            it.setPrimaryButtonLoading(true)
            it.hideCloseButton()
        }

        authRepo.sendPinRecoveryEmail(email, object: ApiObserver<Response>() {
            override fun onApiSuccess(response: Response) {
                onView {
                    it.setPrimaryButtonLoading(false)
                    it.showCloseButton()
                    it.showRecoveryEmailSent()
                }
            }

            override fun onApiError(throwable: Throwable) {
                super.onApiError(throwable)
                onView {
                    it.setPrimaryButtonLoading(false)
                    it.showCloseButton()
                    it.showSendPinRecoveryEmailError()
                }
            }

            override fun onAuthExpired() {}
        })
    }

    override fun onUserInput(email: String, pin: String) {
        // Runs on each input change, and the button is enabled only when both checks pass, so an
        // empty field keeps it disabled.
        onView { it.setLoginButtonEnabled(email.isValidEmail() && pin.isValidPIN()) }
    }

    override fun onSubmit(email: String, pin: String) {
        onView {
            it.setPrimaryButtonLoading(true)
            it.hideCloseButton()
        }
        // A failed token lookup still goes ahead: the token becomes null and authentication is
        // sent without it.
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener<InstanceIdResult> { task ->
                    onFcmToken(email, pin, if (task.isSuccessful) task.result?.token else null)
                })
    }

    private fun onFcmToken(email: String, pin: String, fcmToken: String?) {
        authRepo.authenticate(email, pin, fcmToken, object : ApiObserver<RegisterResponse>() {
            override fun onApiSuccess(response: RegisterResponse) {
                onAuthenticateSuccess(response, email)
            }

            override fun onApiError(throwable: Throwable) {
                super.onApiError(throwable)
                onAuthenticateError(throwable.message)
            }

            override fun onAuthExpired() {}
        })
    }

    /**
     * The user, token and safe are stored before the view opens the main activity and finishes
     * this one.
     */
    private fun onAuthenticateSuccess(response: RegisterResponse, email: String) {
        userRepo.saveUser(User(response.id, "", email))
        authRepo.saveToken(response.token)
        authRepo.saveSafe(response.safe)
        onView {
            it.openMainActivity()
            it.finish()
        }
    }

    /**
     * Restores the primary and close buttons, then shows the error text from the throwable's
     * message, which may be null.
     */
    private fun onAuthenticateError(message: String?) {
        onView {
            it.setPrimaryButtonLoading(false)
            it.showCloseButton()
            it.showLoginError()
            it.setLoginError(message)
        }
    }
}
