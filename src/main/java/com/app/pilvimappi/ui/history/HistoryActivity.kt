/*
 * Hosts the receipt history screen: the activity builds a HistoryView, forwards its receipt-click
 * and last-item callbacks to the presenter, and hands pages of receipts from the presenter back to
 * that view. The toolbar title and back button are set up here, with back presses passed to the
 * presenter.
 */
package com.app.pilvimappi.ui.history

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.models.Receipt
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.history.ui.HistoryView
import com.app.pilvimappi.ui.views.PMToolbar

class HistoryActivity : BaseActivity<HistoryContract.Presenter, HistoryContract.View>(), HistoryContract.View {
    private lateinit var view: HistoryView

    /**
     * Returns a built view rather than a resource id, and assigns the view field here, so
     * setReceipts depends on this having run first.
     */
    override fun getLayoutRes(): View {
        view = HistoryView(this, { t -> presenter.onReceiptClicked(t) }, { t -> presenter.onLastItemReached(t) })
        return view
    }

    override fun getView(): HistoryContract.View = this

    override fun createPresenter(): HistoryContract.Presenter = HistoryPresenter()

    override fun setupToolbar(): Toolbar? {
        findViewById<PMToolbar>(R.id.history_toolbar).setToolbarTitle(R.string.history_title)
        findViewById<PMToolbar>(R.id.history_toolbar).setBackListener { presenter.onBackPressed() }
        return findViewById<PMToolbar>(R.id.history_toolbar)
    }

    /**
     * @param receipts list of receipts
     */
    override fun setReceipts(receipts: List<Receipt>, forceReplace: Boolean) {
        // forceReplace comes from the presenter, which sets it to true only for the page loaded at
        // offset 0.
        view.setReceipts(receipts, forceReplace)
    }

    override fun showGetAllReceiptError() {
        showToast(R.string.history_get_all_receipt_error)
    }

    companion object {
        /**
         * Starts the screen with no extras; the presenter loads the first page itself once the
         * view is attached.
         */
        fun openActivity(activity: Activity) {
            val intent = Intent(activity, HistoryActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
