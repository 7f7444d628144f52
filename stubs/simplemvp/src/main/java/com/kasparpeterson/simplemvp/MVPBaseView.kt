// Stand-in for the SimpleMVP library (com.kasparpeterson.simplemvp), written from this app's callers.
package com.kasparpeterson.simplemvp

/**
 * What every presenter may ask of its view.
 */
interface MVPBaseView {
    fun finish()
    fun showToast(text: String?)
    fun showToast(stringRes: Int)
}
