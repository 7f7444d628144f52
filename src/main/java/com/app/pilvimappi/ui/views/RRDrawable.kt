package com.app.pilvimappi.ui.views

import android.content.Context
import android.graphics.drawable.GradientDrawable

/**
 * A rectangle of the given colour with rounded corners of 4dp.
 */
class RRDrawable(context: Context, color: Int) : GradientDrawable() {
    init {
        setColor(color)
        // 4dp converted to pixels: on a density of 2.0 the radius is 8 px.
        cornerRadius = 4 * context.resources.displayMetrics.density
    }
}
