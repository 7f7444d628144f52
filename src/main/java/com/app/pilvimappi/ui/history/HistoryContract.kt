/*
 * Defines the history screen's MVP pair: the view shows pages of receipts or a load error, and the
 * presenter reacts to taps and to the list reaching its last item.
 */
package com.app.pilvimappi.ui.history

import com.app.pilvimappi.data.api.models.Receipt
import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

interface HistoryContract {
    interface View : BaseView {
        fun setReceipts(receipts: List<Receipt>, forceReplace: Boolean)
        fun showGetAllReceiptError()
    }

    abstract class Presenter : BasePresenter<View>() {
        abstract fun onLastItemReached(lastReceipt: Receipt?)
        abstract fun onReceiptClicked(receipt: Receipt)
    }
}
