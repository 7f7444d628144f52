/*
 * Runs the splash screen: it builds a SplashView as content, hands control to SplashPresenter, and
 * schedules a one-shot delay on a Timer. When the delay ends, the task posts onCounterFinished
 * back to the UI thread, and removeTimer cancels anything still pending.
 */
package com.app.pilvimappi.ui.splash

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.MainActivity
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.auth.AuthActivity
import java.util.Timer
import java.util.TimerTask

class SplashActivity : BaseActivity<SplashContract.Presenter, SplashContract.View>(), SplashContract.View {

    private var timer: Timer? = null
    /**
     * Assigned only in getLayoutRes, so show must not run before that call.
     */
    private lateinit var view: SplashView

    override fun getLayoutRes(): View {
        view = SplashView(this)
        return view
    }

    override fun getView(): SplashContract.View  = this

    override fun createPresenter(): SplashContract.Presenter = SplashPresenter()

    override fun setupToolbar(): Toolbar? = null

    override fun show(state: SplashViewState) {
        view.show(state)
    }

    override fun openRegisterActivity() {
        AuthActivity.startActivity(this)
    }

    override fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
    }

    override fun startCounter(time: Long) {
        // An existing timer is reused, so a second call adds another task to the same Timer.
        if (timer == null) {
            timer = Timer()
        }
        // The task runs on the Timer's own thread, so the presenter call goes through
        // runOnUiThread before it touches views or starts activities.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                runOnUiThread { presenter.onCounterFinished() }
            }
        }, time)
    }

    override fun removeTimer() {
        // A cancelled Timer can't schedule again, so clearing it lets startCounter create a fresh
        // one.
        timer?.cancel()
        timer = null
    }
}
