package com.app.pilvimappi.app

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.app.pilvimappi.data.api.ApiManager
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp

/**
 * The application: holds the preferences the repos store in and the API service, and starts the
 * SDKs the screens use (Facebook login, Firebase instance id).
 */
class App : Application() {

    companion object {
        /**
         * Set in onCreate. Calling getInstance before that throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }

    /**
     * Opened on first use, not at start.
     */
    val sharedPref: SharedPreferences by lazy { getSharedPreferences("pilvimappi", Context.MODE_PRIVATE) }

    val api: ApiManager.ApiService by lazy { ApiManager.ApiService.Creator.create() }

    override fun onCreate() {
        super.onCreate()
        // Set first, so the SDK setup below and anything after it can use getInstance.
        instance = this
        FacebookSdk.sdkInitialize(this)
        FirebaseApp.initializeApp(this)
    }
}
