/*
 * Checks sign-up input as it is typed and, on submit, registers the user through UserRepo with a
 * push token fetched first from Firebase Instance ID. Submitting locks the UI, waits for the
 * token, then calls the API. On success it stores the returned user, token and safe and moves to
 * the main screen. On error it unlocks the UI and shows the message.
 */
package com.app.pilvimappi.ui.signup

import com.app.pilvimappi.data.UrlFormatter
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.isValidEmail
import com.app.pilvimappi.isValidPIN
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId

class SignUpPresenter : SignUpContract.Presenter() {

    private val authRepo = AuthRepo()
    private val userRepo = UserRepo()

    override fun onViewAttached() {
        // Length of the clickable privacy policy text at the end of the checkbox label
        onView { it.setupPrivacyPolicyCheckBox(14) }
    }

    override fun onCloseClicked() {
        onView { it.closeFragment() }
    }

    override fun onUserInput(
        name: String,
        email: String,
        pin: String,
        privacyPolicyChecked: Boolean
    ) {
        onView {
            // Enabled only when all four conditions hold; a name made only of spaces counts as
            // blank.
            it.setSignUpButtonEnabled(
                name.isNotBlank() &&
                    email.isValidEmail() &&
                    pin.isValidPIN() &&
                    privacyPolicyChecked
            )
        }
    }

    override fun onPrivacyPolicyClicked() {
        onView { it.openWebActivity(UrlFormatter.getPrivacyPolicyUrl()) }
    }

    override fun onSubmit(
        name: String,
        email: String,
        pin: String
    ) {
        // Loading is shown and close is hidden before the async token request; both are undone
        // only in onSignUpWithEmailError.
        onView {
            it.setPrimaryButtonLoading(true)
            it.hideCloseButton()
        }
        FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    val fcmToken = if (task.isSuccessful) task.result?.token else null
                    onFcmToken(name, email, pin, fcmToken)
                })
    }

    private fun onFcmToken(name: String, email: String, pin: String, fcmToken: String?) {
        userRepo.signUpWithEmail(name, email, pin, fcmToken, object : ApiObserver<RegisterResponse>() {

            override fun onApiSuccess(response: RegisterResponse) {
                onSignUpWithEmailSuccess(response, name, email)
            }

            override fun onApiError(throwable: Throwable) {
                // The base handler runs first; then the view is unlocked and shown the throwable's
                // message, which may be null.
                super.onApiError(throwable)
                onSignUpWithEmailError(throwable.message)
            }

            override fun onAuthExpired() {
            }
        })
    }

    private fun onSignUpWithEmailSuccess(response: RegisterResponse, name: String, email: String) {
        // The user, token and safe are all saved before the view is told to open the main activity
        // and finish.
        userRepo.saveUser(User(response.id, name, email))
        authRepo.saveToken(response.token)
        authRepo.saveSafe(response.safe)
        onView {
            it.openMainActivity()
            it.finish()
        }
    }

    private fun onSignUpWithEmailError(message: String?) {
        onView {
            it.setPrimaryButtonLoading(false)
            it.showCloseButton()
            it.showError(message)
        }
    }
}
