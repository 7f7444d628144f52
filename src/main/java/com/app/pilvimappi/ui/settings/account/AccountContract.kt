/*
 * Defines the account screen's contract: the presenter receives delete clicks, and the view
 * renders state, the confirmation dialog and delete outcomes.
 */
package com.app.pilvimappi.ui.settings.account

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

interface AccountContract {

    abstract class Presenter : BasePresenter<View>() {
        abstract fun onDeleteAccountClicked()
        abstract fun onDeleteAccountDialogPositiveClicked()
    }

    interface View : BaseView {
        fun show(state: AccountViewState)
        fun showDeleteAccountDialog()
        fun showDeleteAccountSuccess()
        fun showDeleteAccountError(message: String?)
    }
}
