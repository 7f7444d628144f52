/*
 * Sets the contract between the details screen and its presenter. The View side offers display and
 * navigation steps that the presenter drives. The Presenter side takes user input, submits and the
 * outcome of the Box folder screen.
 */
package com.app.pilvimappi.ui.details

import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

interface DetailsContract {

  interface View : BaseView {

    fun show()

    fun setDefaultCurrency(currencyCode: String)

    fun setUploadButtonEnabled(enabled: Boolean)

    fun setPrimaryButtonLoading(loading: Boolean)

    fun setFileName(fileName: String)

    fun showConvertToPdfError()

    fun openBoxFolderActivity(pdfFilePath: String, details: DetailsModel)

    fun setResultOK()

  }

  abstract class Presenter : BasePresenter<View>() {

    /**
     * Every field is nullable, so implementations must handle any of them being absent.
     */
    abstract fun onUserInput(price: String?, costCenter: String?, tax: String?, paymentMethod: String?,
                             paymentMethodCode: String?, natureOfCostCode: String?, natureOfCost: String?)

    /**
     * True only when the Box folder screen returned RESULT_OK.
     */
    abstract fun onBoxFolderActivityResult(resultOK: Boolean)

    /**
     * Only currencyCode is non-null on submit; every other field may be missing.
     */
    abstract fun onSubmit(currencyCode: String, price: String?, costCenter: String?, tax: String?,
                          paymentMethod: String?, natureOfCost: String?, fileName: String?)

  }

}
