/*
 * Receipt detail form as a FrameLayout that inflates its layout and fills the payment method,
 * nature of cost and currency spinners from string arrays. It forwards every text edit or spinner
 * selection to onUserInput with trimmed values. Clicking upload sends the selected currency, the
 * fields and the file name to onSubmit. Public setters let the caller select the default currency,
 * set the file name and toggle the upload button's enabled and loading states.
 */
package com.app.pilvimappi.ui.details

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import com.app.pilvimappi.R
import com.app.pilvimappi.listener.ItemSelectedListener
import com.app.pilvimappi.listener.TextChangedListener
import com.app.pilvimappi.ui.views.AdapterItem
import com.app.pilvimappi.ui.views.SingleLineSpinnerAdapter
import kotlinx.android.synthetic.main.details_view.view.*

@SuppressLint("ViewConstructor")
class DetailsView(
    context: Context,
    private val onUserInput: (String, String, String, String, String, String, String) -> Unit,
    private val onSubmit: (String, String, String, String, String, String, String) -> Unit
) : FrameLayout(context) {

    // Declared before init so the listeners exist when they are registered
    private val textChangedListener = object : TextChangedListener() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onFormDataUpdated()
        }
    }

    private val itemSelectedListener = object : ItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            onFormDataUpdated()
        }
    }

    init {
        inflate(context, R.layout.details_view, this)

        val paymentMethodItems = resources.getStringArray(R.array.payment_method)
        details_payment_method.setItems(paymentMethodItems)

        val natureOfCostItems = resources.getStringArray(R.array.nature_of_cost)
        details_nature_of_cost.setItems(natureOfCostItems)

        // Both listeners route to onFormDataUpdated, so any edit to price, cost center or tax, or
        // a new spinner choice, recomputes the whole form state.
        details_price.addTextChangedListener(textChangedListener)
        details_cost_center.addTextChangedListener(textChangedListener)
        details_tax.addTextChangedListener(textChangedListener)
        // Android spinners also report their initial selection after layout, so onFormDataUpdated
        // can run once without user input.
        details_payment_method.spinner.onItemSelectedListener = itemSelectedListener
        details_nature_of_cost.spinner.onItemSelectedListener = itemSelectedListener
        details_upload.setOnClickListener { onFormSubmit() }

        val currencies = context.resources.getStringArray(R.array.currencies)
        val items = arrayListOf<AdapterItem<String>>()
        // The same string is passed as both AdapterItem arguments, which lets onFormSubmit read
        // the item's value as the currency code.
        for (currency in currencies) {
            items.add(AdapterItem(currency, currency))
        }

        val spinnerAdapter = SingleLineSpinnerAdapter(context, items)
        details_currencies.adapter = spinnerAdapter
    }

    private fun onFormDataUpdated() {
        // Trimming keeps surrounding spaces out of the derived file name and the price parse.
        val price = details_price.text.toString().trim()
        val costCenter = details_cost_center.text.toString().trim()
        val tax = details_tax.text.toString().trim()
        val paymentMethod = details_payment_method.selectedItem as String
        // The code is looked up by position in a parallel array, so payment_method_value must
        // match payment_method in order and length: selecting position 2 yields element 2 of the
        // value array.
        val paymentMethodCode = context.resources.getStringArray(R.array.payment_method_value)[details_payment_method.spinner.selectedItemPosition]
        val natureOfCost = details_nature_of_cost.selectedItem as String
        val natureOfCostCode = context.resources.getStringArray(R.array.nature_of_cost_value)[details_nature_of_cost.spinner.selectedItemPosition]

        onUserInput(price, costCenter, tax, paymentMethod, paymentMethodCode, natureOfCost, natureOfCostCode)
    }

    private fun onFormSubmit() {
        // The selected item is an AdapterItem whose value is the currency string set up in init.
        val currency = (details_currencies.selectedItem as AdapterItem<*>).value as String
        val price = details_price.text.toString().trim()
        val costCenter = details_cost_center.text.toString().trim()
        val tax = details_tax.text.toString().trim()
        val paymentMethod = details_payment_method.selectedItem as String
        val natureOfCost = details_nature_of_cost.selectedItem as String
        // The file name field is read back, so a name typed by the user is sent unless a later
        // form change overwrote it.
        val fileName = details_file_name.text.toString().trim()

        onSubmit(currency, price, costCenter, tax, paymentMethod, natureOfCost, fileName)
    }

    fun setDefaultCurrency(currencyCode: String) {
        val adapter = details_currencies.adapter as SingleLineSpinnerAdapter<*>
        // The position comes from the adapter's lookup of the currency code among its items.
        val itemPosition = adapter.getItemPosition(currencyCode)
        details_currencies.setSelection(itemPosition)
    }

    fun setUploadButtonEnabled(enabled: Boolean) {
        details_upload.isEnabled = enabled
    }

    fun setPrimaryButtonLoading(loading: Boolean) {
        details_upload.setLoading(loading)
    }

    fun setFileName(fileName: String) {
        details_file_name.setText(fileName)
    }

    fun show() {

    }
}
