/*
 * Lists Box items and offers cancel and upload buttons, passing each tap out through the
 * constructor callbacks. The init block inflates the layout before it wires any view, because the
 * synthetic view references need those inflated children. Item taps go from the adapter's listener
 * to onBoxItemClicked.
 */
package com.app.pilvimappi.ui.browse.ui

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import com.app.pilvimappi.R
import com.box.androidsdk.content.models.BoxItem

import kotlinx.android.synthetic.main.box_folder_view.view.*

@SuppressLint("ViewConstructor")
class BoxFolderView(context: Context,
                    private val onBoxItemClicked: (BoxItem) -> Unit,
                    private val onCancelClicked: () -> Unit,
                    private val onUploadClicked: () -> Unit) : FrameLayout(context) {

  // Nullable, but it is set in init, so setBoxItems reaches the adapter once the view is built.
  private var adapter: BoxFolderAdapter? = null

  init {

    inflate(context, R.layout.box_folder_view, this)

    adapter = BoxFolderAdapter(object : BoxFolderAdapter.BoxFolderAdapterListener {

      override fun onFolderClicked(item: BoxItem) {
        onBoxItemClicked.invoke(item)
      }

    })
    box_folder_items.adapter = adapter

    box_folder_cancel.setOnClickListener {
      onCancelClicked.invoke()
    }

    box_folder_upload.setOnClickListener {
      onUploadClicked.invoke()
    }

  }

  fun show() {


  }

  fun setBoxItems(items: List<BoxItem>) {
    adapter?.setItems(items)
  }

  // Lets the caller block cancelling, for example while an upload runs.
  fun setCancelButtonEnabled(enabled: Boolean) {
    box_folder_cancel.isEnabled = enabled
  }

  fun setUploadButtonLoading(loading: Boolean) {
    box_folder_upload.setLoading(loading)
  }

}
