/*
 * A generic two-button message dialog, configured through chained setters before show. The setters
 * only store strings and the listener; initViews copies them into the inflated dialog_normal
 * layout, so values set after the view is created do not reach the screen. Each button is shown
 * only when its label is non-null. A click dismisses the dialog before the matching listener
 * callback fires.
 */
package com.app.pilvimappi.ui.dialogs

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.app.pilvimappi.R
import com.app.pilvimappi.setVisible

class NormalDialog : BaseDialog() {

    /**
     * Null until set; a null title or description leaves its TextView empty.
     */
    private var title: String? = null
    private var description: String? = null
    private var negativeButtonLabel: String? = null
    private var positiveButtonLabel: String? = null

    /**
     * Optional; with no listener, a click only dismisses the dialog.
     */
    private var listener: NormalDialogListener? = null

    override fun initViews() {
        requireView()
            .findViewById<TextView>(R.id.dialog_normal_title)
            .text = title

        requireView()
            .findViewById<TextView>(R.id.dialog_normal_description)
            .text = description

        // A null label, the default, hides the negative button, so a one-button dialog needs only
        // setPositiveButton.
        requireView()
            .findViewById<Button>(R.id.dialog_normal_negative)
            .setVisible(negativeButtonLabel != null)

        requireView()
            .findViewById<Button>(R.id.dialog_normal_negative)
            .text = negativeButtonLabel

        requireView()
            .findViewById<Button>(R.id.dialog_normal_negative)
            .setOnClickListener(object : View.OnClickListener {
                // The dialog is dismissed before the listener is told; the positive button follows
                // the same order.
                override fun onClick(view: View) {
                    dismiss()
                    listener?.onNegativeButtonClicked()
                }
            })

        requireView()
            .findViewById<Button>(R.id.dialog_normal_positive)
            .setVisible(positiveButtonLabel != null)

        requireView()
            .findViewById<Button>(R.id.dialog_normal_positive)
            .text = positiveButtonLabel

        requireView()
            .findViewById<Button>(R.id.dialog_normal_positive)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    dismiss()
                    listener?.onPositiveButtonClicked()
                }
            })
    }

    fun setTitle(title: String): NormalDialog {
        this.title = title
        return this
    }

    fun setDescription(description: String): NormalDialog {
        this.description = description
        return this
    }

    /**
     * Passing null hides the button. Each setter returns this so calls can be chained, for example
     * setTitle(t).setPositiveButton("OK").show(fm).
     */
    fun setNegativeButton(label: String?): NormalDialog {
        this.negativeButtonLabel = label
        return this
    }

    fun setPositiveButton(label: String?): NormalDialog {
        this.positiveButtonLabel = label
        return this
    }

    fun setListener(listener: NormalDialogListener): NormalDialog {
        this.listener = listener
        return this
    }

    /**
     * Uses the class's simple name as the fragment tag.
     */
    fun show(manager: FragmentManager) {
        super.show(
            manager,
            NormalDialog::class.java.simpleName
        )
    }

    /**
     * Wraps setCancelable, which returns nothing, so that it can sit in the setter chain.
     */
    fun setDialogCancelable(cancelable: Boolean): NormalDialog {
        this.setCancelable(cancelable)
        return this
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_normal
    }

    interface NormalDialogListener {
        fun onPositiveButtonClicked()
        fun onNegativeButtonClicked()
    }

}
