/*
 * Hosts the receipt history list, wires a ReceiptAdapter into it and turns item clicks and
 * scrolling into calls on the two callbacks passed in. When scrolling brings the end of the list
 * near, the view passes the last loaded receipt to onLastItemReached. setReceipts passes new data
 * to the adapter, which either appends it or replaces what it holds.
 */
package com.app.pilvimappi.ui.history.ui

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.models.Receipt
import kotlinx.android.synthetic.main.history_view.view.*

class HistoryView(
  context: Context,
  private val onReceiptClicked: (Receipt) -> Unit,
  private val onLastItemReached: (Receipt?) -> Unit
) : FrameLayout(context) {

  // Set once in init and never cleared, so the safe calls below always reach the adapter.
  private var receiptAdapter: ReceiptAdapter? = null

  init {
    inflate(context, R.layout.history_view, this)
    receiptAdapter = ReceiptAdapter { receipt ->
      onReceiptClicked(receipt)
    }
    receipt_list.adapter = receiptAdapter
    receipt_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = receipt_list.layoutManager as LinearLayoutManager
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        val lookAheadBy = 5
        // Report the last item once the list is scrolled close to its end
        val visibleThreshold = lastVisibleItem + lookAheadBy >= totalItemCount
        // An empty list never reports, which avoids reading position -1.
        if (totalItemCount > 0 && visibleThreshold) {
          onLastItemReached(receiptAdapter?.getItemAt(totalItemCount - 1))
        }
      }
    })
  }

  fun setReceipts(receipts: List<Receipt>, forceReplace: Boolean) {
    receiptAdapter?.setReceipts(receipts, forceReplace)
  }

  fun show() {
  }
}
