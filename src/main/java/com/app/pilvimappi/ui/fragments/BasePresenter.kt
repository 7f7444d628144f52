/*
 * Gives presenters a shared logout: the stored token is removed first, then the view is told
 * through onView to restart the app.
 */
package com.app.pilvimappi.ui.fragments

import com.app.pilvimappi.repo.AuthRepo
import com.kasparpeterson.simplemvp.MVPBasePresenter

abstract class BasePresenter<V : BaseView> : MVPBasePresenter<V>() {
    protected fun logout() {
        AuthRepo().removeToken()
        onView({
            it.restartApp()
        })
    }
}
