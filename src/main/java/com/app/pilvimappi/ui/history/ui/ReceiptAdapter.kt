/*
 * Holds the receipts in memory and binds each one to an item row, filling in placeholders where a
 * text field is missing or blank. Each row reports a click with its receipt. setReceipts appends
 * or replaces data and then redraws every row.
 */
package com.app.pilvimappi.ui.history.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.models.Receipt
import com.app.pilvimappi.setVisible
import kotlinx.android.synthetic.main.item_receipt.view.*

class ReceiptAdapter(
  private val onItemClicked: (Receipt) -> Unit
) : RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder>() {
  private val receipts = ArrayList<Receipt>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiptViewHolder {
    return ReceiptViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_receipt, parent, false)
    )
  }

  override fun getItemCount(): Int = receipts.size

  override fun onBindViewHolder(holder: ReceiptViewHolder, position: Int) {
    holder.bind(receipts[position])
    holder.itemView.setOnClickListener {
      // Looks up the receipt by the position given when the row was bound.
      onItemClicked(receipts[position])
    }
  }

  // Example: holding 10 receipts and receiving 5 gives 15 with forceReplace false and 5 with it
  // true; notifyDataSetChanged then rebinds every row.
  fun setReceipts(receipts: List<Receipt>, forceReplace: Boolean) {
    if (forceReplace) this.receipts.clear()
    this.receipts.addAll(receipts)
    notifyDataSetChanged()
  }

  // Returns null rather than throwing for any position at or past the end.
  fun getItemAt(position: Int): Receipt? = if (receipts.size > position) receipts[position] else null

  class ReceiptViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bind(receipt: Receipt) {
      itemView.receipt_contents.text = receipt.contents?.takeIf { it.isNotBlank() } ?: "Untitled"
      itemView.receipt_date.text = receipt.formattedCreatedOn

      val price = receipt.price
      // Example: symbol "€" and price "12.50" show "€12.50"; with no symbol, only the price is
      // shown.
      itemView.receipt_price.text = receipt.currencySymbol?.let {
        "$it$price"
      } ?: price

      // Rows are recycled, so visibility is set on every path: the tax row is hidden when tax is
      // null or blank and shown with the formatted string otherwise.
      receipt.tax?.let {
        if (it.isBlank()) {
          itemView.receipt_tax.setVisible(false)
        } else {
          itemView.receipt_tax.setVisible(true)
          itemView.receipt_tax.text = itemView.context.getString(R.string.history_tax, it)
        }
      } ?: itemView.receipt_tax.setVisible(false)

      itemView.receipt_nature_of_cost.text = receipt.natureOfCost
        ?.takeIf { it.isNotBlank() }
        ?: "-"

      itemView.receipt_payment_method.text = itemView.context.getString(
        R.string.history_payment_method,
        receipt.paymentMethod?.takeIf { it.isNotBlank() } ?: "-"
      )
    }
  }
}
