/*
 * Builds the settings screen from a layout and sends each user action to a callback passed in by
 * the owner. The default-currency spinner lists the currency codes from a resource array. Changing
 * its selection reports the code through onDefaultCurrencySelected. setDefaultCurrency moves the
 * spinner back to a given code.
 */
package com.app.pilvimappi.ui.settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import com.app.pilvimappi.R
import com.app.pilvimappi.listener.ItemSelectedListener
import com.app.pilvimappi.ui.views.AdapterItem
import com.app.pilvimappi.ui.views.PMButton
import com.app.pilvimappi.ui.views.SettingItem
import com.app.pilvimappi.ui.views.SingleLineSpinnerAdapter

@SuppressLint("ViewConstructor")
class SettingsView(
    context: Context,
    private val onProfileClicked: () -> Unit,
    private val onPinClicked: () -> Unit,
    private val onAccountClicked: () -> Unit,
    private val onDefaultCurrencySelected: (currencyCode: String) -> Unit,
    private val onPrivacyPolicyClicked: () -> Unit,
    private val onLogoutClicked: () -> Unit
) : FrameLayout(context) {

    init {
        // Inflation must come first, because every findViewById below looks up children of this
        // layout.
        inflate(context, R.layout.settings_view, this)

        findViewById<SettingItem>(R.id.settings_profile_settings).setOnClickListener { onProfileClicked() }
        findViewById<SettingItem>(R.id.settings_pin_settings).setOnClickListener { onPinClicked() }
        findViewById<SettingItem>(R.id.settings_account_settings).setOnClickListener { onAccountClicked() }
        findViewById<SettingItem>(R.id.settings_privacy_policy).setOnClickListener { onPrivacyPolicyClicked() }
        findViewById<PMButton>(R.id.settings_logout).setOnClickListener { onLogoutClicked() }

        // Each currency string is passed as both arguments of AdapterItem, so the value read back
        // on selection is the code itself.
        val spinnerAdapter = SingleLineSpinnerAdapter(context,
            context.resources.getStringArray(R.array.currencies)
                .map { AdapterItem(it, it) })
        findViewById<SettingItem>(R.id.settings_default_currency).spinner.adapter = spinnerAdapter

        findViewById<SettingItem>(R.id.settings_default_currency).spinner.onItemSelectedListener = object : ItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Android spinners also report selection changes made in code, so a setSelection
                // from setDefaultCurrency reaches this callback too.
                onDefaultCurrencySelected((parent.selectedItem as AdapterItem<*>).value as String)
            }
        }
    }

    fun setDefaultCurrency(currencyCode: String) {
        findViewById<SettingItem>(R.id.settings_default_currency).spinner.apply {
            // The cast relies on init having set a SingleLineSpinnerAdapter on this spinner, so
            // this must run after construction.
            val itemPosition = (adapter as SingleLineSpinnerAdapter<*>).getItemPosition(currencyCode)
            setSelection(itemPosition)
        }
    }
}
