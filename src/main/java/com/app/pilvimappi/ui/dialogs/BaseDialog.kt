/*
 * Base for this app's dialog fragments. It builds a Dialog that routes back presses to the
 * fragment, inflates the subclass's layout into an untitled, transparent window, and then calls
 * initViews once the view exists. Subclasses supply getLayoutRes and initViews, and may override
 * the size flags that onStart reads to size the window.
 */
package com.app.pilvimappi.ui.dialogs

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.DialogFragment

abstract class BaseDialog : DialogFragment() {

    /**
     * The size is applied here, when the dialog window is shown. With the default flags the window
     * spans the full width and wraps its content height. If there is no dialog, the method returns
     * early.
     */
    override fun onStart() {
        super.onStart()

        val window = dialog?.window ?: return

        val width = if (makeFullWidth()) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }

        val height = if (makeFullHeight()) {
            ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            ViewGroup.LayoutParams.WRAP_CONTENT
        }

        window.setLayout(width, height)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Returns no view when there is no dialog window. The no-title feature must be requested
        // before the dialog receives its content view. The transparent background lets the layout
        // draw its own shape in place of the window frame.
        val window = dialog?.window ?: return null

        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // attachToRoot is false because DialogFragment places the view into the dialog itself.
        return inflater.inflate(
            getLayoutRes(),
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }


    abstract fun getLayoutRes(): Int
    abstract fun initViews()


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Forward back presses to the fragment so subclasses can handle them
        return object : Dialog(requireActivity(), theme) {
            /**
             * super is not called, so back no longer cancels the dialog by default; only a
             * subclass override acts on it.
             */
            override fun onBackPressed() {
                this@BaseDialog.onBackPressed()
            }
        }
    }

    open fun onBackPressed() { }

    open fun makeFullWidth(): Boolean = true

    open fun makeFullHeight(): Boolean = false

    protected fun showSmallToast(
        activity: Activity?,
        msg: String
    ) {
        // Skips the toast when there is no activity, such as after the fragment is detached.
        if(activity == null){
            return
        }

        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    protected fun showSmallToast(
        activity: Activity?,
        @StringRes msgRes: Int
    ) {
        if(activity == null){
            return
        }

        Toast.makeText(activity, msgRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Dismisses even after state was saved, where plain dismiss would throw. Every dismiss() call
     * in the subclasses goes through here.
     */
    override fun dismiss() {
        super.dismissAllowingStateLoss()
    }


}
