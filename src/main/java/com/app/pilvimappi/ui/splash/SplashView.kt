/*
 * Inflates the splash layout into itself and gives the app-name text the Fonts.varianeScript
 * typeface; show ignores the state it receives.
 */
package com.app.pilvimappi.ui.splash

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.app.pilvimappi.R
import com.app.pilvimappi.utils.Fonts

class SplashView : FrameLayout {
    constructor(context: Context) : super(context)

    init {
        inflate(context, R.layout.splash_view, this)
        findViewById<TextView>(R.id.splash_app_name).typeface = Fonts.varianeScript
    }

    fun show(state: SplashViewState) {

    }
}
