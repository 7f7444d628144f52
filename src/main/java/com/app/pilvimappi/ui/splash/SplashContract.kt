/*
 * Defines the splash screen's MVP contract: the view shows state, navigates and owns the delay
 * timer, while the presenter only reacts when that timer finishes.
 */
package com.app.pilvimappi.ui.splash

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

interface SplashContract {

    interface View : BaseView {

        fun show(state: SplashViewState)

        fun openRegisterActivity()

        fun openMainActivity()

        fun startCounter(time: Long)

        fun removeTimer()
    }

    abstract class Presenter : BasePresenter<View>() {

        abstract fun onCounterFinished()
    }
}
