package com.app.pilvimappi.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.pilvimappi.AppTest
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.RegisterResponse
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.ui.views.PMButton
import com.app.pilvimappi.ui.views.SecondaryButton
import com.app.pilvimappi.ui.views.SettingItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.UUID

/** Helpers of the account tests: repo calls waited for, a stored session, taps and typing as a user does them. */
abstract class AccountTest : AppTest() {

    /**
     * The random part keeps each test's account apart from accounts left on the backend by other
     * tests.
     */
    fun email() = "u${UUID.randomUUID().toString().take(8)}@mail.example"

    fun str(id: Int): String = app.getString(id)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Runs a repo call and waits for its answer: the response, or the error it ended in. */
    fun <T : Response> call(start: (ApiObserver<T>) -> Unit): Any {
        // Stays null until a callback fires. onAuthExpired is left empty because a 401 or 403
        // reaches onApiError first, and that ends the wait.
        var answer: Any? = null
        start(object : ApiObserver<T>() {
            override fun onApiSuccess(response: T) { answer = response }
            override fun onApiError(throwable: Throwable) { answer = throwable }
            override fun onAuthExpired() {}
        })
        waitFor { answer != null }
        return answer!!
    }

    fun register(email: String, pin: String = "1234", name: String = "Ann Lee") =
        call<RegisterResponse> { UserRepo().signUpWithEmail(name, email, pin, null, it) } as RegisterResponse

    fun authenticate(email: String, pin: String) = call<RegisterResponse> { AuthRepo().authenticate(email, pin, null, it) }

    /**
     * idle() lets work posted during setup run before the test looks at the screen.
     */
    fun <A : Activity> open(screen: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(screen, intent).setup().get().also { idle() }

    /** The next screen started, checked to be [screen]. */
    fun next(screen: Class<*>): Intent =
        shadowOf(app).nextStartedActivity.also { assertEquals(screen.name, it?.component?.className) }

    val Activity.root: View get() = window.decorView

    /** The view a finger lands on: the inner button of the app's button views, the label of a setting row. */
    private fun View.touched(id: Int): View = when (val v = findViewById<View>(id)) {
        is PMButton -> v.findViewById(R.id.view_pm_button_text)
        is SecondaryButton -> v.findViewById(R.id.view_secondary_button_text)
        is SettingItem -> v.findViewById(R.id.setting_item_name)
        else -> v
    }

    fun View.tap(id: Int) {
        // performClick runs the listener even on a disabled view, so this check keeps a tap on a
        // disabled control from passing.
        touched(id).let { assertTrue(it.isEnabled); it.performClick() }
        idle()
    }

    /**
     * Reads the same inner view that tap presses.
     */
    fun View.enabled(id: Int) = touched(id).isEnabled

    /** An app button shows its progress instead of its text while loading. */
    fun View.loading(id: Int) = touched(id).visibility == View.INVISIBLE

    /**
     * setText fires the text watchers, so a form checks its input again on each call.
     */
    fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
