package com.app.pilvimappi.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.ui.splash.SplashActivity

/**
 * Screens built on this base supply their content view, toolbar and presenter; the presenter is
 * attached to the view on the first start and destroyed with the screen.
 */
abstract class BaseActivity<P : BasePresenter<V>, V : BaseView> : AppCompatActivity(), BaseView {

    lateinit var presenter: P
        private set

    private var viewAttached = false

    abstract fun getLayoutRes(): View
    abstract fun getView(): V
    abstract fun createPresenter(): P
    abstract fun setupToolbar(): Toolbar?

    // True keeps a button under a form above the keyboard: the window resizes for it.
    open fun floatFabButton(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before setContentView because getLayoutRes may build a view that takes the
        // presenter, as AuthActivity does.
        presenter = createPresenter()
        if (floatFabButton()) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(getLayoutRes())
        setSupportActionBar(setupToolbar())
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }

    override fun onStart() {
        super.onStart()
        // onStart runs each time the screen returns to the foreground. The flag attaches the view,
        // and calls onViewAttached, once per activity instance.
        if (!viewAttached) {
            viewAttached = true
            presenter.attachView(getView())
            presenter.onViewAttached()
        }
    }

    override fun onDestroy() {
        // The presenter cleans up while its view is still attached, and is detached only after
        // that.
        presenter.onDestroy()
        presenter.detachView()
        super.onDestroy()
    }

    /**
     * super is not called, so the presenter decides. BasePresenter's default finishes the screen.
     */
    override fun onBackPressed() {
        presenter.onBackPressed()
    }

    override fun showToast(text: String?) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(stringRes: Int) {
        Toast.makeText(this, stringRes, Toast.LENGTH_SHORT).show()
    }

    override fun restartApp() {
        finish()
        // Clearing the task drops every screen on the back stack, so the app starts over from the
        // splash screen.
        startActivity(Intent(this, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        })
    }
}
