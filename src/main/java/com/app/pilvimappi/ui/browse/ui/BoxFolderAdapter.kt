/*
 * Shows Box items as RecyclerView rows, each with the item's name and a folder or file icon, and
 * passes row taps to a listener. setItems replaces the whole backing list and redraws every row.
 * onBindViewHolder fills a row and attaches a click handler that reports the item at that
 * position.
 */
package com.app.pilvimappi.ui.browse.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.app.pilvimappi.R
import com.box.androidsdk.content.models.BoxItem

import kotlinx.android.synthetic.main.item_folder.view.*

class BoxFolderAdapter(private val listener: BoxFolderAdapterListener) : RecyclerView.Adapter<BoxFolderAdapter.BoxFolderViewHolder>() {

  interface BoxFolderAdapterListener {

    fun onFolderClicked(item: BoxItem)

  }

  // Owned by the adapter; it changes only through setItems.
  private var items = arrayListOf<BoxItem>()

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BoxFolderViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false)
    return BoxFolderViewHolder(view)
  }

  override fun getItemCount(): Int {
    return items.size
  }

  override fun onBindViewHolder(holder: BoxFolderViewHolder, position: Int) {

    holder.bind(items[position])

    holder.itemView.setOnClickListener {
      // The item is looked up when the row is tapped, using the position captured when the row was
      // bound.
      listener.onFolderClicked(items[position])
    }

  }

  class BoxFolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(item: BoxItem) {

      // Only a type equal to "folder", ignoring case, gets the folder icon; any other type, such
      // as "file", gets the gray file icon.
      if (item.type.equals("folder", ignoreCase = true)) {
        itemView.item_folder_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_primary_24dp,
            0, 0, 0)

      } else {
        itemView.item_folder_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_insert_drive_file_gray_24dp,
            0, 0, 0)
      }

      itemView.item_folder_name.text = item.name

    }

  }

  // The items are copied into the adapter's own list, so later changes to the caller's list aren't
  // shown, and an empty list clears every row.
  fun setItems(items: List<BoxItem>) {
    this.items.clear()
    this.items.addAll(items)
    notifyDataSetChanged()
  }

}
