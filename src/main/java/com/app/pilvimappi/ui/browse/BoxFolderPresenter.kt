/*
 * Drives a screen where the user picks a folder in a Box account, uploads a PDF there, and then
 * records the receipt details with the app's backend. Attaching checks the Box connection, then
 * either opens the connect screen or authenticates. Once auth is created, the root folder is
 * fetched. Navigation keeps a folder stack whose bottom entry is null for the root: clicks push,
 * back pops, and upload targets the top entry. After the view reports a finished upload, the
 * receipt is sent with the Box account id, user id and stored token, and success closes the screen
 * with an OK result.
 */
package com.app.pilvimappi.ui.browse

import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.ReceiptRepo
import com.app.pilvimappi.repo.UserRepo
import com.box.androidsdk.content.models.BoxItem
import com.box.androidsdk.content.models.BoxListItems

/**
 * pdfFilePath and details are only passed on: the path goes to the Box upload and the details
 * fields go to the receipt call.
 */
class BoxFolderPresenter(private val pdfFilePath: String?, private val details: DetailsModel) : BoxFolderContract.Presenter() {
    private val receiptRepo = ReceiptRepo()
    private val authRepo = AuthRepo()
    private val userRepo = UserRepo()
    /**
     * Starts with one null entry for the root, so the stack is never empty and its top is the
     * folder being shown; for example, opening A then B gives [null, A, B].
     */
    private val folderStack = arrayListOf<BoxItem?>(null)

    override fun onViewAttached() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.initBox()
                if (!view.isBoxConnected())
                    view.openBoxConnectActivity()
                else
                    view.authenticateBox()
            }
        })
    }

    override fun onAuthCreated() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.initBoxApi()
                // Passing null asks for the root folder, matching the stack's first entry.
                view.getFolder(null)
                view.setToolbarTitle("Home")

            }
        })
    }

    override fun onBoxConnectActivityResult() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                if (!view.isBoxConnected())
                    view.showBoxConnectDialog()
                else
                    view.authenticateBox()
            }
        })
    }

    /**
     * A null listing becomes an empty list, so the view is still given a list to show.
     */
    override fun onBoxItemsReceived(items: BoxListItems?) {
        val folderItems = arrayListOf<BoxItem>()
        folderItems.addAll(items?.map { it } ?: emptyList())

        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.setBoxItems(folderItems)
            }
        })
    }

    override fun onBoxItemClicked(item: BoxItem) {
        // Only folders are handled, compared without regard to case; clicks on any other item type
        // do nothing.
        if (item.type.equals("folder", true)) {
            folderStack.add(item)
            onView(object : ViewAction<BoxFolderContract.View> {
                override fun onAction(view: BoxFolderContract.View) {
                    view.getFolder(item)
                    view.setToolbarTitle(item.name)
                }
            })
        }
    }

    override fun onBackPressed() {
        // If only the root entry is left, back falls through to the base presenter. Otherwise
        // [null, A, B] drops B and reloads A, while [null, A] drops A and reloads the root titled
        // "Home".
        if (folderStack.size > 1) {
            folderStack.removeAt(folderStack.size - 1)
            val item = folderStack[folderStack.size - 1]
            onView(object : ViewAction<BoxFolderContract.View> {
                override fun onAction(view: BoxFolderContract.View) {
                    view.getFolder(item)
                    if (item == null)
                        view.setToolbarTitle("Home")
                    else
                        view.setToolbarTitle(item.name)
                }
            })
        } else
            super.onBackPressed()
    }

    override fun onCancelClicked() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.finish()
            }
        })
    }

    /**
     * Cancel stays disabled and the upload button stays loading until the receipt call succeeds or
     * errors. The target is the stack's top, where null means the root.
     */
    override fun onUploadClicked() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.setCancelButtonEnabled(false)
                view.setUploadButtonLoading(true)
                view.uploadToBoxAsync(pdfFilePath, folderStack[folderStack.size - 1])
            }
        })
    }

    /**
     * Runs after the Box upload; boxAccountId and the user id may be null and are sent as they
     * are.
     */
    override fun onUploadComplete(boxAccountId: String?) {
        // Upload the data to the Receipt endpoint
        val user = userRepo.retrieveUser()
        receiptRepo.add(details.currencyCode, details.price, details.costCenter, details.tax, details.paymentMethod,
                details.natureOfCost, details.fileName, boxAccountId, user?.id, authRepo.retrieveToken(), object : ApiObserver<Response>(){
            override fun onApiSuccess(response: Response) {
                onReceiptDataSent()
            }
            override fun onApiError(throwable: Throwable) {
                super.onApiError(throwable)
                // The buttons come back so that the upload can be retried or cancelled.
                onView { it.setCancelButtonEnabled(true); it.setUploadButtonLoading(false) }
                // An AuthException also logs the user out, after the buttons have been restored.
                if (throwable is AuthException)
                    logout()
            }
            // An expired session goes to onSessionExpired, and the buttons are not restored here.
            override fun onAuthExpired() {
                onSessionExpired()
            }
        })
    }

    private fun onReceiptDataSent() {
        onView(object: ViewAction<BoxFolderContract.View>{
            override fun onAction(view: BoxFolderContract.View) {
                view.setCancelButtonEnabled(true)
                view.setUploadButtonLoading(false)
                view.showUploadSuccess()
                // The OK result is set before finish so that the caller receives it.
                view.setResultOK()
                view.finish()
            }
        })
    }

    override fun onAuthFailure() {
        // A failed or cancelled Box login asks to connect again, as a missing connection does.
        onView { it.showBoxConnectDialog() }
    }

    override fun onBoxConnectDialogPositiveClicked() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.openBoxConnectActivity()
            }
        })
    }

    /**
     * Declining to connect closes the screen, since the folder list is only loaded after Box
     * authentication.
     */
    override fun onBoxConnectDialogNegativeClicked() {
        onView(object : ViewAction<BoxFolderContract.View> {
            override fun onAction(view: BoxFolderContract.View) {
                view.finish()
            }
        })
    }
}
