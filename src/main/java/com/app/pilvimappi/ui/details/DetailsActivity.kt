/*
 * Screen where the user enters details for an image: price, cost center, tax, payment method and
 * nature of cost. It builds a DetailsView whose two callbacks pass input changes and submits to
 * the presenter. It implements the contract's View by delegating to that view, to toasts or to
 * activity results. It is started for a result with an image path, which createPresenter reads
 * from the intent. The Box folder screen's result comes back through onActivityResult to the
 * presenter, which may then call setResultOK.
 */
package com.app.pilvimappi.ui.details

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.app.pilvimappi.R
import com.app.pilvimappi.models.DetailsModel
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.browse.BoxFolderActivity
import com.app.pilvimappi.ui.views.PMToolbar

class DetailsActivity : BaseActivity<DetailsContract.Presenter, DetailsContract.View>(), DetailsContract.View {

  private lateinit var view: DetailsView

  /**
   * The view methods below use the lateinit view assigned here, so this must run before any of
   * them.
   */
  override fun getLayoutRes(): android.view.View {

    // The view's callback hands over natureOfCost before natureOfCostCode, but onUserInput takes
    // natureOfCostCode first, so the two are swapped here.
    view = DetailsView(this,
        { price, costCenter, tax, paymentMethod, paymentCode, natureOfCost, natureOfCostCode ->
          presenter.onUserInput(price, costCenter, tax, paymentMethod, paymentCode, natureOfCostCode, natureOfCost)
        },
        { currency, price, costCenter, tax, paymentMethod, natureOfCost, fileName ->
          presenter.onSubmit(currency, price, costCenter, tax, paymentMethod, natureOfCost, fileName)
        })
    return view

  }

  override fun getView(): DetailsContract.View {
    return this
  }

  override fun createPresenter(): DetailsContract.Presenter {
    // Reads the path that openActivity put under the same key.
    val imageFilePath = intent.getStringExtra(EXTRA_IMAGE_FILE_PATH)
    return DetailsPresenter(imageFilePath)
  }

  override fun show() {
    view.show()
  }

  override fun setDefaultCurrency(currencyCode: String) {
    view.setDefaultCurrency(currencyCode)
  }

  override fun setupToolbar(): Toolbar? {

    val toolbar = findViewById<PMToolbar>(R.id.details_toolbar)
    toolbar.setToolbarTitle(R.string.details_title)
    toolbar.setCloseAsBackButton(true)
    // The toolbar's close button goes to the presenter instead of finishing the screen directly.
    toolbar.setBackListener(View.OnClickListener { presenter.onBackPressed() })

    return toolbar

  }

  override fun floatFabButton(): Boolean {
    return true
  }

  override fun setUploadButtonEnabled(enabled: Boolean) {
    this.view.setUploadButtonEnabled(enabled)
  }

  override fun setPrimaryButtonLoading(loading: Boolean) {
    this.view.setPrimaryButtonLoading(loading)
  }

  override fun setFileName(fileName: String) {
    this.view.setFileName(fileName)
  }

  override fun showConvertToPdfError() {
    showToast(R.string.details_pdf_conversation_error)
  }

  override fun openBoxFolderActivity(pdfFilePath: String, details: DetailsModel) {
    BoxFolderActivity.openActivity(this, pdfFilePath, details)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Other request codes are left to the base handling. A cancelled Box screen, or any result
    // other than RESULT_OK, reaches the presenter as false.
    if (requestCode == BoxFolderActivity.REQUEST_BOX_FOLDER_ACTIVITY) {
      presenter.onBoxFolderActivityResult(resultCode == Activity.RESULT_OK)
    }
  }

  override fun setResultOK() {
    // Sets the result that the caller of openActivity receives with REQUEST_DETAILS_ACTIVITY; it
    // does not finish the screen.
    setResult(Activity.RESULT_OK)
  }

  companion object {

    private const val EXTRA_IMAGE_FILE_PATH = "extra.image_file_path"

    /**
     * Callers compare this code in their own onActivityResult to recognise this screen's result.
     */
    const val REQUEST_DETAILS_ACTIVITY = 1014

    fun openActivity(activity: Activity, imageFilePath: String) {
      val intent = Intent(activity, DetailsActivity::class.java)
      intent.putExtra(EXTRA_IMAGE_FILE_PATH, imageFilePath)
      activity.startActivityForResult(intent, REQUEST_DETAILS_ACTIVITY)
    }

  }

}
