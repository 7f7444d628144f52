/*
 * Lets the user enter a new PIN and sends it to the user repository. Typing re-checks the trimmed
 * input with isValidPIN and toggles the update button. Pressing the button shows its loading state
 * and calls userRepo.update with the stored auth token. On success it clears loading, calls
 * saveSafe(true) on a new AuthRepo, shows a toast and dismisses; on error it clears loading and
 * shows the throwable's message; an expired session is passed to the listener. The dialog is
 * opened through showDialog, the only place that can set the listener.
 */
package com.app.pilvimappi.ui.dialogs

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.app.pilvimappi.R
import com.app.pilvimappi.data.api.ApiObserver
import com.app.pilvimappi.data.api.responses.Response
import com.app.pilvimappi.isValidPIN
import com.app.pilvimappi.listener.TextChangedListener
import com.app.pilvimappi.repo.AuthRepo
import com.app.pilvimappi.repo.UserRepo
import com.app.pilvimappi.ui.views.SecondaryButton

class PinChangeDialog : BaseDialog() {

    /**
     * Set only by showDialog; if the dialog is shown another way, it stays null and auth expiry is
     * ignored.
     */
    private var listener: PinChangeDialogListener? = null

    /**
     * Each dialog instance creates its own repositories.
     */
    private val authRepo = AuthRepo()
    private val userRepo = UserRepo()

    override fun getLayoutRes(): Int {
        return R.layout.dialog_pin_change
    }

    override fun makeFullWidth(): Boolean = true

    override fun initViews() {
        view?.findViewById<EditText>(R.id.pin_change_new_pin)
            ?.addTextChangedListener(object : TextChangedListener() {
                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Fires on every edit, so the button's enabled state tracks validity as the
                    // user types.
                    onUserInput()
                }
            })

        view?.findViewById<SecondaryButton>(R.id.pin_change_update)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Trimming means " 1234 " is sent as "1234", the same string onUserInput
                    // validated.
                    val newPin = requireView().findViewById<EditText>(R.id.pin_change_new_pin)
                        .text
                        .toString()
                        .trim()

                    // Loading is turned off again only in the success and error handlers, not on
                    // auth expiry.
                    requireView().findViewById<SecondaryButton>(R.id.pin_change_update)
                        .setLoading(true)
                    userRepo.update(
                        authRepo.retrieveToken(),
                        null,
                        newPin,
                        object : ApiObserver<Response>() {
                            override fun onApiSuccess(response: Response) {
                                onUpdateUserSuccess()
                            }

                            override fun onApiError(throwable: Throwable) {
                                super.onApiError(throwable)
                                onUpdateUserError(throwable)
                            }

                            // Neither resets loading nor dismisses; the listener decides what
                            // follows.
                            override fun onAuthExpired() {
                                listener?.onPinChangeDialogAuthExpired()
                            }
                        }
                    )
                }
            })
    }

    /**
     * Every view?. call here does nothing once the view is gone.
     */
    private fun onUserInput() {
        val newPin = view?.findViewById<EditText>(R.id.pin_change_new_pin)
            ?.text
            .toString()
            .trim()

        view?.findViewById<SecondaryButton>(R.id.pin_change_update)
            ?.isEnabled = newPin.isValidPIN()
    }

    /**
     * Private, so the listener can only come from showDialog.
     */
    private fun setListener(listener: PinChangeDialogListener) {
        this.listener = listener
    }

    private fun onUpdateUserSuccess() {
        // Uses view?. because the reply can arrive after the view is destroyed.
        view?.findViewById<SecondaryButton>(R.id.pin_change_update)
            ?.setLoading(false)

        AuthRepo().saveSafe(true)

        showSmallToast(
            this.activity,
            R.string.pin_change_success
        )

        dismiss()
    }

    private fun onUpdateUserError(throwable: Throwable) {
        view?.findViewById<SecondaryButton>(R.id.pin_change_update)
            ?.setLoading(false)

        // Shows the error inline, not as a toast; a null message clears the text.
        view?.findViewById<TextView>(R.id.pin_change_error)
            ?.text = throwable.message
    }

    companion object {

        /**
         * cancelable defaults to true, and the dialog is tagged with the class's simple name.
         */
        fun showDialog(
            fm: FragmentManager,
            cancelable: Boolean = true,
            listener: PinChangeDialogListener
        ) {
            val dialog = PinChangeDialog()
            dialog.isCancelable = cancelable
            dialog.setListener(listener)
            dialog.show(fm, PinChangeDialog::class.java.simpleName)
        }
    }

    interface PinChangeDialogListener {
        fun onPinChangeDialogAuthExpired()
    }

}
