/*
 * Reacts to the receipt detail form: while the user types, it derives a PDF file name and decides
 * whether upload is allowed. On submit, it normalizes the fields into a DetailsModel and converts
 * the image at imageFilePath to PDF on a thread pool, then either opens the folder activity or
 * shows an error. The folder activity's result finishes the view.
 */
package com.app.pilvimappi.ui.details

import android.os.AsyncTask
import com.app.pilvimappi.async.ConvertToPdfAsync
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.repo.UserRepo

class DetailsPresenter(private val imageFilePath: String?) : DetailsContract.Presenter() {

    private val userRepo = UserRepo()

    override fun onViewAttached() {
        val currencyCode = userRepo.retrieveDefaultCurrency()
        if (currencyCode != null) {
            onView { it.setDefaultCurrency(currencyCode) }
        }
    }

    override fun onUserInput(
        price: String?,
        costCenter: String?,
        tax: String?,
        paymentMethod: String?,
        paymentMethodCode: String?,
        natureOfCostCode: String?,
        natureOfCost: String?
    ) {
        onView {
            var fileName = "receipt"

            // Each non-blank field appends an underscore segment, so price "12.50", cost center
            // "Sales" and tax "24" give "receipt_12.50_sales_24.pdf".
            if (!price.isNullOrBlank()) fileName += "_$price"

            if (!costCenter.isNullOrBlank()) fileName += "_${costCenter.toLowerCase()}"

            if (!tax.isNullOrBlank()) fileName += "_${tax}"

            if (!paymentMethodCode.isNullOrBlank()) fileName += "_${paymentMethodCode}"

            if (!natureOfCostCode.isNullOrBlank()) fileName += "_${natureOfCostCode}"

            it.setFileName("$fileName.pdf")
            // Upload needs a price that parses as a Float: "12.50" enables it, while "12,50" or a
            // blank price does not.
            it.setUploadButtonEnabled(price?.toFloatOrNull() != null)
        }
    }

    override fun onSubmit(
        currencyCode: String,
        price: String?,
        costCenter: String?,
        tax: String?,
        paymentMethod: String?,
        natureOfCost: String?,
        fileName: String?
    ) {
        // Blank text fields and the "-" spinner entry become null so the model carries no empty
        // values.
        val model = DetailsModel(
                currencyCode = currencyCode,
                price = price,
                costCenter = if (costCenter.isNullOrBlank()) null else costCenter,
                tax = if (tax.isNullOrBlank()) null else tax,
                paymentMethod = if (paymentMethod == "-") null else paymentMethod,
                natureOfCost = if (natureOfCost == "-") null else natureOfCost,
                fileName = fileName
        )

        ConvertToPdfAsync(userRepo.retrieveUser(), imageFilePath, model) {
            // A null result means the conversion failed.
            if (it != null) {
                onView { view -> view.openBoxFolderActivity(it, model) }
            } else {
                onView { view -> view.showConvertToPdfError() }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onBoxFolderActivityResult(resultOK: Boolean) {
        onView {
            // The view is finished in both cases, and the OK result is set first only on success.
            if (resultOK) {
                it.setResultOK()
            }
            it.finish()
        }
    }
}
