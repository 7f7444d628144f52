/*
 * Hosts the profile screen. It builds a ProfileView whose email input and update callbacks go to
 * the presenter, and forwards the presenter's view calls back into that view or to toasts. It also
 * routes the toolbar's back action to the presenter and is opened through openActivity.
 */
package com.app.pilvimappi.ui.settings.profile

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.app.pilvimappi.R
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.views.PMToolbar

class ProfileActivity : BaseActivity<ProfileContract.Presenter, ProfileContract.View>(), ProfileContract.View {

    /**
     * Assigned only in getLayoutRes, so show and the button methods must not run before it or the
     * lateinit access throws.
     */
    private lateinit var view: ProfileView

    override fun getLayoutRes(): android.view.View {
        view = ProfileView(
                this,
                onUserInput = { email ->  presenter.onUserInput(email) },
                onUpdateClicked = { email ->  presenter.onUpdateClicked(email) })
        return view
    }

    override fun getView(): ProfileContract.View = this

    override fun createPresenter(): ProfileContract.Presenter = ProfilePresenter()

    override fun show(state: ProfileViewState) {
        view.show(state)
    }

    override fun floatFabButton() = true

    override fun setupToolbar(): Toolbar? {
        // The toolbar's back control is routed to the presenter's onBackPressed.
        findViewById<PMToolbar>(R.id.profile_toolbar).setBackListener(View.OnClickListener { presenter.onBackPressed() })
        findViewById<PMToolbar>(R.id.profile_toolbar).setToolbarTitle(R.string.profile_title)
        return findViewById<PMToolbar>(R.id.profile_toolbar)
    }

    override fun enableUpdateButton() {
        view.enableUpdateButton()
    }

    override fun disableUpdateButton() {
        view.disableUpdateButton()
    }

    override fun setPrimaryButtonLoading(loading: Boolean) {
        view.setPrimaryButtonLoading(loading)
    }

    override fun showUpdateSuccess() {
        showToast(R.string.profile_update_success)
    }

    override fun showUpdateError(message: String?) {
        showToast(message)
    }

    companion object {
        /**
         * Starts the screen with a plain explicit intent and no extras.
         */
        fun openActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ProfileActivity::class.java))
        }
    }
}
