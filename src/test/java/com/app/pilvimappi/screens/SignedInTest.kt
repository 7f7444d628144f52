package com.app.pilvimappi.screens

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import com.app.pilvimappi.AppTest
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.models.User
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.ReceiptRepo
import com.app.pilvimappi.repo.UserRepo
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** A user signed up on the backend stand-in through the app's repos, with the session stored as sign-up stores it. */
abstract class SignedInTest : AppTest() {
    val app: Application get() = RuntimeEnvironment.getApplication()
    var user: User? = null

    fun signUp(name: String = "Ann Lee"): String {
        var answer: RegisterResponse? = null
        val email = "${UUID.randomUUID()}@example.com"
        UserRepo().signUpWithEmail(name, email, "1234", null, observer<RegisterResponse> { answer = it })
        waitFor { answer != null }
        user = User(answer!!.id, name, email).also { UserRepo().saveUser(it) }
        AuthRepo().saveToken(answer!!.token)
        AuthRepo().saveSafe(answer!!.safe)
        return answer!!.token
    }

    fun addReceipt(token: String, currency: String, price: String, contents: String? = null, tax: String? = null,
                   paymentMethod: String? = null, natureOfCost: String? = null) {
        var done = false
        ReceiptRepo().add(currency, price, contents, tax, paymentMethod, natureOfCost, "r.pdf", "box", user!!.id, token,
            observer<Response> { done = true })
        waitFor { done }
    }

    fun <T : Response> observer(onSuccess: (T) -> Unit) = object : ApiObserver<T>() {
        override fun onApiSuccess(response: T) = onSuccess(response)
        override fun onAuthExpired() {}
    }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
    fun Activity.started(): Class<*> = Class.forName(shadowOf(this).nextStartedActivity.component!!.className)
    fun View.click() = performClick().also { idle() }
}
