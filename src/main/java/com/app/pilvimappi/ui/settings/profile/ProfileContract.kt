/*
 * Pairs the profile presenter, which takes email text on each edit and on submit, with the view
 * operations it calls back for form content, button state and update results.
 */
package com.app.pilvimappi.ui.settings.profile

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

interface ProfileContract {

    abstract class Presenter : BasePresenter<View>() {
        abstract fun onUserInput(email: String)

        abstract fun onUpdateClicked(email: String)
    }

    interface View : BaseView {
        fun show(state: ProfileViewState)

        fun setPrimaryButtonLoading(loading: Boolean)

        fun enableUpdateButton()

        fun disableUpdateButton()

        fun showUpdateSuccess()

        fun showUpdateError(message: String?)
    }
}
