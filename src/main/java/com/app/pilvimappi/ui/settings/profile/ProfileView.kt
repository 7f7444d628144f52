/*
 * Builds the profile form from its layout and turns email edits and update clicks into the two
 * callbacks, each given the trimmed email text. The presenter in turn fills the name and email
 * fields and toggles the update button's enabled and loading state.
 */
package com.app.pilvimappi.ui.settings.profile

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout

import com.app.pilvimappi.R
import com.app.pilvimappi.listener.TextChangedListener

import kotlinx.android.synthetic.main.profile_view.view.*

@SuppressLint("ViewConstructor")
class ProfileView(
        context: Context,
        private val onUserInput: (String) -> Unit,
        private val onUpdateClicked: (String) -> Unit
) : FrameLayout(context) {

    private val textChangedListener = object : TextChangedListener() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onFormDataUpdated()
        }
    }

    init {
        inflate(context, R.layout.profile_view, this)
        profile_email.addTextChangedListener(textChangedListener)
        profile_update.setOnClickListener { onFormSubmit() }
    }

    fun show(state: ProfileViewState) {
        profile_name.setText(state.user?.name)
        // Setting the email text fires textChangedListener, so loading a user also reports its
        // email through onUserInput and re-checks the button.
        profile_email.setText(state.user?.email)
    }

    fun disableUpdateButton() {
        profile_update.isEnabled = false
    }

    fun enableUpdateButton() {
        profile_update.isEnabled = true
    }

    fun setPrimaryButtonLoading(loading: Boolean) {
        profile_update.setLoading(loading)
    }

    private fun onFormDataUpdated() {
        val email = profile_email.text.toString().trim()
        onUserInput(email)
    }

    private fun onFormSubmit() {
        val email = profile_email.text.toString().trim()
        onUpdateClicked(email)
    }
}
