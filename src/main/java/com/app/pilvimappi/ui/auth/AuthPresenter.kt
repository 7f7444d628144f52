/*
 * Runs Facebook sign-in for the auth screen. It reuses a current, unexpired access token, or asks
 * the view to log in with the profile and email permissions. It then fetches the user's id, name
 * and email with a Graph "me" request. Next it gets a Firebase instance token, which may be null,
 * and sends everything to the Facebook sign-up call. On success it saves the user, the token and
 * the safe value, then opens the main screen.
 */
package com.app.pilvimappi.ui.auth

import android.os.Bundle
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONObject
import java.net.UnknownHostException

class AuthPresenter : AuthContract.Presenter() {

    private val authRepo = AuthRepo()
    private val userRepo = UserRepo()

    override fun onFacebookClicked() {
        val accessToken = AccessToken.getCurrentAccessToken()
        onView { it.setFacebookButtonLoading(true) }

        // A current token that has not expired skips the login dialog and goes straight to the
        // profile request.
        if (accessToken != null && !accessToken.isExpired) {
            onFacebookLoginSuccess()
        } else {
            onView {
                it.loginFacebookWithPermissions(
                    listOf("public_profile", "email")
                )
            }
        }
    }

    override fun onFacebookLoginSuccess() {
        // The token is read again because this method is public and is also reached outside
        // onFacebookClicked.
        val accessToken = AccessToken.getCurrentAccessToken()

        if (accessToken != null && !accessToken.isExpired) {
            val request = GraphRequest.newMeRequest(
                accessToken,
                GraphRequest.GraphJSONObjectCallback { obj, graphResponse ->
                    onGetFacebookUser(accessToken.token, obj, graphResponse)
                }
            )

            val parameters = Bundle()
            // Only these three fields are requested. onGetFacebookUser reads each of them with
            // getString, which throws a JSONException if one is absent.
            parameters.putString("fields", "id,name,email")
            request.parameters = parameters
            // The callback receives the token string captured above, not a fresh read of the
            // current token.
            request.executeAsync()

        } else {
            onView {
                it.setFacebookButtonLoading(false)
                it.showFacebookError()
            }
        }
    }

    private fun onGetFacebookUser(fbUserToken: String, obj: JSONObject?, response: GraphResponse) {

        if (response.error != null) {
            // Only the cause of the error's exception is checked. An UnknownHostException there
            // shows the network error, and any other cause, or null, shows the Facebook user
            // error.
            handleFacebookError(response.error.exception.cause)

        } else {
            // obj is asserted non-null whenever the response carries no error.
            val fbUserId = obj!!.getString("id")
            val fbUserName = obj.getString("name")
            val fbUserEmail = obj.getString("email")

            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->

                    val fcmToken = if (task.isSuccessful) {
                        task.result?.token
                    } else {
                        null
                    }
                    onFcmToken(
                        name = fbUserName,
                        email = fbUserEmail,
                        fbUserId = fbUserId,
                        fbUserToken = fbUserToken,
                        fcmToken = fcmToken
                    )
                })
        }
    }

    private fun onFcmToken(
        name: String,
        email: String,
        fbUserId: String,
        fbUserToken: String,
        fcmToken: String?
    ) {
        userRepo.signUpWithFacebook(name,
            email,
            fbUserId,
            fbUserToken,
            fcmToken,
            object : ApiObserver<RegisterResponse>() {
                override fun onApiSuccess(response: RegisterResponse) {
                    onSignUpWithFacebookSuccess(response, name, email)
                }

                override fun onApiError(throwable: Throwable) {
                    // The base class handling runs first, then the view stops loading and shows
                    // the message.
                    super.onApiError(throwable)
                    onSignUpWithFacebookError(throwable)
                }

                override fun onAuthExpired() {

                }
            })
    }

    private fun onSignUpWithFacebookSuccess(
        response: RegisterResponse,
        name: String,
        email: String) {
        // The saved user combines the server's id with the name and email from Facebook.
        userRepo.saveUser(
            User(
                id = response.id,
                name = name,
                email = email
            )
        )
        authRepo.saveToken(response.token)
        authRepo.saveSafe(response.safe)
        onView {
            it.setFacebookButtonLoading(false)
            it.openMainActivity()
            // The auth screen is finished only after the main screen has been opened.
            it.finish()
        }
    }

    private fun onSignUpWithFacebookError(throwable: Throwable) {
        onView {
            it.setFacebookButtonLoading(false)
            it.showError(throwable.message)
        }
    }

    override fun onFacebookLoginCancelled() {
        onView { it.setFacebookButtonLoading(false) }
    }

    override fun onFacebookLoginError(error: FacebookException?) {
        handleFacebookError(error?.cause)
    }

    override fun onLoginClicked() {
        onView { it.showLoginFragment() }
    }

    override fun onSignUpClicked() {
        onView { it.showSignUpFragment() }
    }

    private fun handleFacebookError(throwable: Throwable?) {
        // Only an unknown host counts as a network problem.
        if (throwable is UnknownHostException) {
            onView { it.showNetworkError() }
        } else {
            onView { it.showFacebookUserError() }
        }
    }

}
