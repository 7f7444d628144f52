/*
 * Helpers shared by signed-in screen tests. Adding a receipt blocks until the app's repository
 * reports success. The other helpers read a view's text, take the next started activity and click
 * with the main looper idled.
 */
package com.app.pilvimappi.screens

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.app.pilvimappi.AppTest
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.ReceiptRepo
import com.app.pilvimappi.repo.UserRepo
import org.robolectric.Shadows.shadowOf

/** Receipts of the signed-up user (AppTest.signUp) added through the app's ReceiptRepo, and taps on its screens. */
abstract class SignedInTest : AppTest() {

    fun addReceipt(currency: String, price: String, contents: String? = null, tax: String? = null,
                   paymentMethod: String? = null, natureOfCost: String? = null) {
        var done = false
        // Needs a signed-up user, because the user id comes from UserRepo. The file name and Box
        // account are fixed values.
        ReceiptRepo().add(currency, price, contents, tax, paymentMethod, natureOfCost, "r.pdf", "box", UserRepo().retrieveUser()!!.id,
            AuthRepo().retrieveToken(),
            observer<Response> { done = true })
        waitFor { done }
    }

    fun <T : Response> observer(onSuccess: (T) -> Unit) = object : ApiObserver<T>() {
        override fun onApiSuccess(response: T) = onSuccess(response)
        override fun onAuthExpired() {}
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.started(): Class<*> = Class.forName(shadowOf(this).nextStartedActivity.component!!.className)
    /**
     * Idling runs the work the click posted, so the assertions that follow see its effect.
     */
    fun View.click() = performClick().also { idle() }
}
