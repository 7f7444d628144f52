/*
 * Declares both sides of the sign-up screen. The presenter drives the view's submit button,
 * loading state, close button, errors and navigation. The view passes field values and clicks back
 * to the presenter.
 */
package com.app.pilvimappi.ui.signup

import com.app.pilvimappi.ui.fragments.BasePresenter
import com.app.pilvimappi.ui.fragments.BaseView

interface SignUpContract {

    interface View : BaseView {

        fun closeFragment()

        fun openWebActivity(privacyPolicyUrl: String)

        /**
         * The argument is how many characters at the end of the checkbox label become the
         * clickable policy link.
         */
        fun setupPrivacyPolicyCheckBox(privacyPolicyTextLength: Int)

        fun setSignUpButtonEnabled(enable: Boolean)

        fun setPrimaryButtonLoading(loading: Boolean)

        fun showCloseButton()

        fun hideCloseButton()

        fun openMainActivity()

        fun showError(message: String?)
    }

    abstract class Presenter : BasePresenter<View>() {

        abstract fun onCloseClicked()

        abstract fun onUserInput(
                name: String,
                email: String,
                pin: String,
                privacyPolicyChecked: Boolean
        )

        abstract fun onPrivacyPolicyClicked()

        abstract fun onSubmit(name: String, email: String, pin: String)
    }
}
