/*
 * Defines the MVP contract for the Box folder screen. View lists the UI and Box SDK actions the
 * presenter may ask for. Presenter, a BasePresenter bound to this View, lists the events sent
 * back: auth results, folder listings, clicks, dialog choices and upload completion.
 */
package com.app.pilvimappi.ui.browse

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView
import com.box.androidsdk.content.models.BoxItem
import com.box.androidsdk.content.models.BoxListItems

interface BoxFolderContract {
    interface View: BaseView {
        fun show()
        fun initBox()
        fun authenticateBox()
        fun initBoxApi()
        fun openBoxConnectActivity()
        fun getFolder(item: BoxItem?)
        fun setBoxItems(items: List<BoxItem>)
        fun showUploadSuccess()
        /**
         * Both arguments are nullable and passed as given to the upload task.
         */
        fun uploadToBoxAsync(pdfFilePath: String?, uploadFolderItem: BoxItem?)
        fun setToolbarTitle(title: String)
        fun setCancelButtonEnabled(enabled: Boolean)
        fun setUploadButtonLoading(loading: Boolean)
        fun showBoxConnectDialog()
        fun isBoxConnected(): Boolean
        fun setResultOK()
    }

    abstract class Presenter: BasePresenter<View>() {
        abstract fun onBoxConnectActivityResult()
        abstract fun onAuthCreated()
        abstract fun onAuthFailure()
        abstract fun onBoxItemsReceived(items: BoxListItems?)
        abstract fun onBoxItemClicked(item: BoxItem)
        abstract fun onCancelClicked()
        abstract fun onUploadClicked()
        /**
         * boxAccountId is null when the session has no signed-in user.
         */
        abstract fun onUploadComplete(boxAccountId: String?)
        abstract fun onBoxConnectDialogPositiveClicked()
        abstract fun onBoxConnectDialogNegativeClicked()
    }
}
