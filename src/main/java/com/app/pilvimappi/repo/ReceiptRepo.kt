/*
 * Submits new receipts and pages through a user's receipts via ApiManager. Each request runs on a
 * new thread and reports to the observer on the main thread.
 */
package com.app.pilvimappi.repo

import com.app.pilvimappi.data.api.ApiManager
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.GetAllReceiptsResponse
import com.app.pilvimappi.data.api.responses.Response
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReceiptRepo {

    companion object {
        /**
         * Page size that getAll passes to getAllReceipts on every call.
         */
        const val COUNT = 10

    }

    /**
     * Every field except currencyCode is nullable and is passed through unchanged to
     * ApiManager.addReceipt.
     */
    fun add(currencyCode: String, price: String?, contents: String?, tax: String?, paymentMethod: String?, natureOfCost: String?, fileName: String?,
            boxAccountId: String?, userId: Long?, userToken: String?, observer: ApiObserver<in Response>) {
        ApiManager.addReceipt(currencyCode, price, contents, tax, paymentMethod, natureOfCost, fileName, boxAccountId, userId, userToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    /**
     * The page size is fixed at COUNT (10), so only offset differs between calls.
     */
    fun getAll(userToken: String?, offset: Long, observer: ApiObserver<in GetAllReceiptsResponse>) {
        ApiManager.getAllReceipts(userToken, offset, COUNT)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

}
