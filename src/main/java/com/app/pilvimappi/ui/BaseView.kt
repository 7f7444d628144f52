/*
 * Shared screen contract; it adds only restarting the app from scratch.
 */
package com.app.pilvimappi.ui

import com.kasparpeterson.simplemvp.MVPBaseView

interface BaseView : MVPBaseView {
    fun restartApp()
}
