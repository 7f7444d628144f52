package com.app.pilvimappi.utils

import android.graphics.Typeface
import com.app.pilvimappi.app.App

object Fonts {
    // The script face of the app name; loaded once, from the app's assets.
    val varianeScript: Typeface by lazy {
        // Needs App.onCreate to have run, and the file at assets/fonts/VarianeScript.ttf.
        Typeface.createFromAsset(App.getInstance().assets, "fonts/VarianeScript.ttf")
    }
}
