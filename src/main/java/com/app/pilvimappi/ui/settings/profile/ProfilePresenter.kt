/*
 * Drives the profile screen. It loads the stored user into the view on attach, enables the update
 * button only for a valid email, and submits the update with the stored token. Success saves the
 * stored user with the new email. An AuthException logs out, expiry ends the session, and other
 * errors are shown.
 */
package com.app.pilvimappi.ui.settings.profile

import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.isValidEmail

class ProfilePresenter : ProfileContract.Presenter() {

    private val userRepo = UserRepo()
    private val authRepo = AuthRepo()

    override fun onViewAttached() {
        // A null user is carried to the view through the nullable state.
        onView { view -> view.show(ProfileViewState(user = userRepo.retrieveUser())) }
    }

    override fun onUserInput(email: String) {
        if (!email.isValidEmail()) {
            onView { view -> view.disableUpdateButton() }
        } else {
            onView { view -> view.enableUpdateButton() }
        }
    }

    override fun onUpdateClicked(email: String) {
        // Loading is turned off again only in onUpdateSuccess and onUpdateError; the logout and
        // session-expired paths leave it as is.
        onView { view -> view.setPrimaryButtonLoading(true) }
        userRepo.update(authRepo.retrieveToken(), email, null,  object : ApiObserver<Response>() {
            override fun onApiSuccess(response: Response) {
                onUpdateSuccess(email)
            }

            override fun onApiError(throwable: Throwable) {
                super.onApiError(throwable)
                if (throwable is AuthException) logout()
                else onUpdateError(throwable)
            }

            override fun onAuthExpired() {
                onSessionExpired()
            }
        })
    }

    private fun onUpdateSuccess(email: String) {
        // Assumes a stored user exists; otherwise this throws inside the success callback.
        val user = userRepo.retrieveUser()!!
        userRepo.saveUser(User(user.id, user.name, email))
        onView { view ->
            view.setPrimaryButtonLoading(false)
            view.showUpdateSuccess()
        }
    }

    private fun onUpdateError(throwable: Throwable) {
        onView { view ->
            view.setPrimaryButtonLoading(false)
            view.showUpdateError(throwable.message)
        }
    }
}
