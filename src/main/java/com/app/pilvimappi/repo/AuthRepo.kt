/*
 * Sends authentication and PIN-recovery requests and keeps the auth token and a safe flag in the
 * app's shared preferences. Each network call subscribes on a new thread and delivers its result
 * to the given observer on the Android main thread. Preference writes use apply, so the disk write
 * is queued asynchronously, while a read right after already sees the new in-memory value.
 */
package com.app.pilvimappi.repo

import com.app.pilvimappi.app.App
import com.app.pilvimappi.data.api.ApiManager
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AuthRepo {

    companion object {
        const val PREF_TOKEN = "auth.repo.pref.token"
        const val PREF_SAFE = "auth.repo.pref.safe"
    }


    fun authenticate(email: String, pin: String, fcmToken: String?, observer: ApiObserver<in RegisterResponse>) {
        ApiManager.authenticateUser(email, pin, fcmToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun sendPinRecoveryEmail(email: String, observer: ApiObserver<in Response>) {
        ApiManager.sendPinRecoveryEmail(email)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun saveToken(token: String) {
        App.getInstance().sharedPref.edit().putString(PREF_TOKEN, token).apply()
    }

    /**
     * Returns null when no token has been saved, or after removeToken.
     */
    fun retrieveToken(): String? {
        return App.getInstance().sharedPref.getString(PREF_TOKEN, null)
    }

    fun removeToken() {
        App.getInstance().sharedPref.edit().remove(PREF_TOKEN).apply()
    }

    fun saveSafe(safe: Boolean) {
        App.getInstance().sharedPref.edit().putBoolean(PREF_SAFE, safe).apply()
    }

    fun retrieveSafe(): Boolean {
        // An absent key reads as true, so safe stays on until saveSafe(false) is called or after
        // removeSafe.
        return App.getInstance().sharedPref.getBoolean(PREF_SAFE, true)
    }

    fun removeSafe() {
        App.getInstance().sharedPref.edit().remove(PREF_SAFE).apply()
    }
}
