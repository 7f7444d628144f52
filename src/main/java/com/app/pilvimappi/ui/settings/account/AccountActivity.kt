/*
 * Shows the account settings screen. It builds an AccountView whose delete item reports to
 * AccountPresenter. It carries out the presenter's requests by forwarding state to that view,
 * showing a confirmation dialog, and showing toasts for success or error. The toolbar's back
 * button is also routed to the presenter.
 */
package com.app.pilvimappi.ui.settings.account

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.R
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.dialogs.NormalDialog
import com.app.pilvimappi.ui.views.PMToolbar

class AccountActivity : BaseActivity<AccountContract.Presenter, AccountContract.View>(), AccountContract.View {

    private lateinit var view: AccountView

    /**
     * Creates the content view and stores it in view; show relies on this having run first, since
     * view is lateinit.
     */
    override fun getLayoutRes(): View = AccountView(this) { presenter.onDeleteAccountClicked() }.also { view = it }

    override fun getView(): AccountContract.View = this

    override fun createPresenter(): AccountContract.Presenter = AccountPresenter()

    override fun show(state: AccountViewState) {
        view.show(state)
    }

    override fun setupToolbar(): Toolbar? {
        // Back taps go to the presenter rather than being handled here.
        findViewById<PMToolbar>(R.id.account_toolbar).setBackListener(View.OnClickListener { presenter.onBackPressed() })
        findViewById<PMToolbar>(R.id.account_toolbar).setToolbarTitle(R.string.account_title)
        return findViewById<PMToolbar>(R.id.account_toolbar)
    }

    override fun showDeleteAccountDialog() {
        // Only the positive button triggers the delete request; the negative button's handler does
        // nothing.
        NormalDialog()
            .setTitle(getString(R.string.account_delete_dialog_title))
            .setDescription(getString(R.string.account_delete_dialog_description))
            .setPositiveButton(getString(R.string.account_delete_dialog_positive))
            .setNegativeButton(getString(R.string.account_delete_dialog_negative))
            .setListener(object : NormalDialog.NormalDialogListener {
                override fun onPositiveButtonClicked() {
                    presenter.onDeleteAccountDialogPositiveClicked()
                }

                override fun onNegativeButtonClicked() {
                }
            })
            .show(supportFragmentManager)
    }

    override fun showDeleteAccountSuccess() {
        showToast(R.string.account_delete_success)
    }

    override fun showDeleteAccountError(message: String?) {
        // The message may be null and is passed to showToast unchanged.
        showToast(message)
    }

    companion object {
        fun openActivity(activity: Activity) {
            activity.startActivity(Intent(activity, AccountActivity::class.java))
        }
    }
}
