/*
 * Hosts the sign-up form and sends the whole form state to the presenter on every field edit or
 * checkbox toggle. The presenter answers through this fragment's view methods, which set button
 * states, the policy link, errors and navigation. Field text is trimmed before it leaves the
 * fragment. Closing is handed to the host activity through the listener set in onAttach.
 */
package com.app.pilvimappi.ui.signup

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.app.pilvimappi.MainActivity
import com.app.pilvimappi.R
import com.app.pilvimappi.listener.TextChangedListener
import com.app.pilvimappi.setVisible
import com.app.pilvimappi.ui.auth.AuthActivity
import com.app.pilvimappi.ui.fragments.BaseFragment
import com.app.pilvimappi.ui.web.WebActivity
import kotlinx.android.synthetic.main.view_sign_up.*

class SignUpFragment : BaseFragment<SignUpContract.Presenter,
        SignUpContract.View>(), SignUpContract.View {

    // Set in onAttach from the host activity; closeFragment does nothing while it is null.
    private var listener: Listener? = null

    // One watcher is shared by all three text fields, so any keystroke in any of them sends the
    // full form for validation again.
    private val textChangedListener = object : TextChangedListener() {

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            onUserInput()
        }
    }

    companion object {

        fun getFragment() = SignUpFragment()
    }

    override fun initViews() {
        sign_up_close.setOnClickListener {
            presenter.onCloseClicked()
        }
        sign_up_button.setOnClickListener { onSubmit() }
        sign_up_name.addTextChangedListener(textChangedListener)
        sign_up_email.addTextChangedListener(textChangedListener)
        sign_up_pin.addTextChangedListener(textChangedListener)
        // The checkbox toggle takes the same path as text edits, since its checked state is one of
        // the conditions for enabling submit.
        sign_up_privacy.setOnCheckedChangeListener { _, _ ->
            onUserInput()
        }
    }

    // Reads every field, not only the one that changed, so the presenter judges the whole form
    // each time.
    private fun onUserInput() {
        val name = sign_up_name.text.trim().toString()
        val email = sign_up_email.text.trim().toString()
        val pin = sign_up_pin.text.trim().toString()
        val privacyPolicyChecked = sign_up_privacy.isChecked
        presenter.onUserInput(name, email, pin, privacyPolicyChecked)
    }

    // The privacy flag is not sent here; submitting relies on the button having been enabled only
    // while the box was checked.
    private fun onSubmit() {
        val name = sign_up_name.text.trim().toString()
        val email = sign_up_email.text.trim().toString()
        val pin = sign_up_pin.text.trim().toString()
        presenter.onSubmit(name, email, pin)
    }

    override fun createPresenter(): SignUpContract.Presenter = SignUpPresenter()

    override fun getViewRes() = R.layout.view_sign_up

    override fun getFragmentView(): SignUpContract.View = this

    override fun closeFragment() {
        listener?.closeSignUpFragment()
    }

    override fun openWebActivity(privacyPolicyUrl: String) {
        WebActivity.openActivity(
                activity,
                privacyPolicyUrl,
                getString(R.string.privacy_policy_title))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The cast compiles only because AuthActivity implements Listener, so any other host
            // activity fails here with a ClassCastException carrying a clearer message.
            listener = activity as AuthActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("${activity} must implement SignUpFragment.Listener")
        }
    }

    override fun setupPrivacyPolicyCheckBox(privacyPolicyTextLength: Int) {
        val s = SpannableString(getString(R.string.register_privacy_policy))
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                presenter.onPrivacyPolicyClicked()
            }
        }
        // The span covers the last privacyPolicyTextLength characters: with a 40-character label
        // and a length of 14, it runs from index 26 to 40. A label shorter than that length gives
        // a negative start index, and setSpan throws.
        s.setSpan(
                clickableSpan,
                s.length - privacyPolicyTextLength,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        sign_up_privacy.setText(s, TextView.BufferType.SPANNABLE)
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        sign_up_privacy.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setSignUpButtonEnabled(enable: Boolean) {
        sign_up_button.isEnabled = enable
    }

    override fun setPrimaryButtonLoading(loading: Boolean) {
        sign_up_button.setLoading(loading)
    }

    override fun showCloseButton() {
        sign_up_close.setVisible(true)
    }

    override fun hideCloseButton() {
        sign_up_close.setVisible(false)
    }

    override fun openMainActivity() {
        startActivity(Intent(activity, MainActivity::class.java))
    }

    override fun showError(message: String?) {
        showToast(message)
    }

    interface Listener {

        fun closeSignUpFragment()
    }
}
