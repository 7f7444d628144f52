/*
 * Handles user sign-up, update and deletion through ApiManager and caches the signed-in User and
 * the default currency in shared preferences. Requests subscribe on a new thread and deliver to
 * the observer on the main thread. update and delete take the user id from the cached User, so
 * saveUser must have run first, otherwise they send a null id.
 */
package com.app.pilvimappi.repo

import com.app.pilvimappi.app.App
import com.app.pilvimappi.data.api.ApiManager
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.models.User
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserRepo {

    companion object {
        const val PREF_USER = "user.repo.pref.user"
        const val PREF_DEFAULT_CURRENCY = "default.currency"
    }

    fun signUpWithFacebook(name: String, email: String, fbUserId: String, fbUserToken: String, fcmToken: String?, observer: ApiObserver<in RegisterResponse>) {
        // Facebook sign-up sends the Facebook id and token and passes null for the PIN.
        ApiManager.signUpUser(name, email, fbUserId, fbUserToken, null, fcmToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun signUpWithEmail(name: String, email: String, pin: String, fcmToken: String?, observer: ApiObserver<in RegisterResponse>) {
        // Email sign-up sends a PIN and passes null for both Facebook credentials.
        ApiManager.signUpUser(name, email, null, null, pin, fcmToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun update(userToken: String?, email: String?, pin: String?, observer: ApiObserver<in Response>) {
        val userId = retrieveUser()?.id
        ApiManager.updateUser(userToken, userId, email, pin)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun delete(userToken: String?, observer: ApiObserver<in Response>) {
        val userId = retrieveUser()?.id
        ApiManager.deleteUser(userToken, userId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun saveUser(user: User) {
        // Stored as a Gson JSON string under PREF_USER, which retrieveUser parses back into a
        // User.
        App.getInstance().sharedPref.edit().putString(PREF_USER, Gson().toJson(user)).apply()
    }

    fun retrieveUser(): User? {
        val json = App.getInstance().sharedPref.getString(PREF_USER, null)

        // Without a saved user this returns null instead of parsing.
        return if (json != null) {
            Gson().fromJson(json, User::class.java)
        } else null
    }

    fun saveDefaultCurrency(currencyCode: String) {
        App.getInstance().sharedPref.edit().putString(PREF_DEFAULT_CURRENCY, currencyCode).apply()
    }

    fun retrieveDefaultCurrency(): String? {
        // Returns null until saveDefaultCurrency has stored a code.
        return App.getInstance().sharedPref.getString(PREF_DEFAULT_CURRENCY, null)
    }
}
