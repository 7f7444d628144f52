/*
 * Handles the account screen's delete flow. A delete click asks the view for confirmation, and
 * confirming sends a delete request with the stored auth token. Success clears the token, reports
 * success and restarts the app; errors either log out or show the error message.
 */
package com.app.pilvimappi.ui.settings.account

import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo

class AccountPresenter
    : AccountContract.Presenter() {

    private val userRepo = UserRepo()
    private val authRepo = AuthRepo()

    override fun onDeleteAccountClicked() {
        onView { it.showDeleteAccountDialog() }
    }

    override fun onDeleteAccountDialogPositiveClicked() {
        userRepo.delete(authRepo.retrieveToken(), object : ApiObserver<Response>() {
            override fun onApiSuccess(response: Response) = onDeleteUserSuccess()

            override fun onApiError(throwable: Throwable) {
                // The base observer handling runs first; an AuthException then logs the user out,
                // and any other error shows its message.
                super.onApiError(throwable)
                when (throwable) {
                    is AuthException -> logout()
                    else -> onDeleteUserError(throwable)
                }
            }

            override fun onAuthExpired() = onSessionExpired()
        })
    }

    private fun onDeleteUserSuccess() {
        authRepo.removeToken()
        onView {
            it.showDeleteAccountSuccess()
            it.restartApp()
        }
    }

    private fun onDeleteUserError(throwable: Throwable) {
        onView { it.showDeleteAccountError(throwable.message) }
    }
}
