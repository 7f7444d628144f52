/*
 * Loads receipt history in pages: attaching the view requests offset 0, and each later request
 * uses the last shown receipt's id as its offset. The loading flag holds back new requests while
 * one is running. An AuthException logs out; any other error shows a toast.
 */
package com.app.pilvimappi.ui.history

import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.exceptions.AuthException
import com.app.pilvimappi.data.api.models.Receipt
import com.app.pilvimappi.data.api.responses.GetAllReceiptsResponse
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.ReceiptRepo

class HistoryPresenter : HistoryContract.Presenter() {
    private val authRepo = AuthRepo()
    private val receiptRepo = ReceiptRepo()
    // True while a page is being loaded, so that scrolling asks for the next page only once.
    private var loading = false

    override fun onViewAttached() {
        getAllReceipt(0)
    }

    override fun onLastItemReached(lastReceipt: Receipt?) {
        // A null last item starts no request.
        if (!loading) lastReceipt?.let { getAllReceipt(it.id) }
    }

    override fun onReceiptClicked(receipt: Receipt) {

    }

    private fun getAllReceipt(offset: Long) {
        loading = true
        receiptRepo.getAll(
            authRepo.retrieveToken(),
            offset,
            object : ApiObserver<GetAllReceiptsResponse>() {
                override fun onApiSuccess(response: GetAllReceiptsResponse) {
                    loading = false
                    // Example: a page from offset 0 gives forceReplace true, so the list is
                    // replaced; a page from offset 42 gives false.
                    onView({ it.setReceipts(response.receipts, offset == 0L) })
                }

                override fun onApiError(throwable: Throwable) {
                    super.onApiError(throwable)
                    loading = false
                    if (throwable is AuthException) {
                        logout()
                    } else {
                        onView({ it.showGetAllReceiptError() })
                    }
                }

                override fun onAuthExpired() {
                    onSessionExpired()
                }
            })
    }

}
