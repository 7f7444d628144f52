/*
 * Gives MVP fragments a shared lifecycle and view behaviour: onCreateView inflates the layout id
 * from getViewRes, and onViewCreated then calls initViews, so widget lookups in subclasses run
 * against the inflated tree. It also carries out the BaseView calls a presenter makes: short
 * toasts, finishing the host activity and restarting the app.
 */
package com.app.pilvimappi.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.app.pilvimappi.ui.splash.SplashActivity
import com.kasparpeterson.simplemvp.MVPBaseFragment

abstract class BaseFragment<P : BasePresenter<V>, V : BaseView> : MVPBaseFragment<P, V>(), BaseView {
    abstract fun initViews()
    abstract fun getViewRes(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getViewRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun showToast(text: String?) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
    }

    override fun showToast(stringRes: Int) {
        Toast.makeText(activity, stringRes, Toast.LENGTH_SHORT).show()
    }

    override fun finish() {
        activity?.finish()
    }

    /**
     * Finishes the host activity, then starts SplashActivity with NEW_TASK and CLEAR_TASK, so the
     * old task's back stack is cleared and the app begins again at the splash screen.
     */
    override fun restartApp() {
        finish()
        val intent = Intent(activity, SplashActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        activity?.startActivity(intent)
    }
}
