/*
 * Provides a button with a loading mode. The inflated layout holds a Button and a progress
 * FrameLayout; init reads the text, enabled flag and background colour resource from XML, and
 * initData builds a state-dependent background from that colour. Click and enabled calls go to the
 * inner Button, and setLoading swaps which child is visible.
 */
package com.app.pilvimappi.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.app.pilvimappi.R

class PMButton: FrameLayout {

    private var buttonEnabled = false
    private var buttonText: String? = null
    /**
     * A colour resource id, where 0 means the attribute was not set.
     */
    private var buttonBackground = 0

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_pm_button, this, true)
        // Text and background are required, so the Context-only constructor always throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PMButton)
        buttonText = typedArray.getString(R.styleable.PMButton_buttonText)
        // Defaults to false, so a button without this attribute starts disabled.
        buttonEnabled = typedArray.getBoolean(R.styleable.PMButton_buttonEnabled, false)
        buttonBackground = typedArray.getResourceId(R.styleable.PMButton_buttonBackground, 0)
        if (buttonText == null) throw Exception("Provide buttonText for the Button")
        if (buttonBackground == 0) throw Exception("Provide buttonBackground for the Button")
        typedArray.recycle()
        initData()
    }

    private fun initData() {
        findViewById<Button>(R.id.view_pm_button_text).text = buttonText
        findViewById<Button>(R.id.view_pm_button_text).isEnabled = buttonEnabled
        // Turns the resource id into an ARGB int.
        val color = ContextCompat.getColor(context, buttonBackground)
        val darkColor = manipulateColor(color, 0.8f)
        // Sets the alpha to 119 of 255 no matter what the original alpha was.
        val disabledColor = ColorUtils.setAlphaComponent(color, 119)
        val background = StateListDrawable()
        // StateListDrawable uses the first entry whose states match, so pressed is checked before
        // disabled, and the empty state set is a catch-all that must stay last.
        background.addState(
                intArrayOf(android.R.attr.state_pressed),
                ColorDrawable(darkColor)
        )
        background.addState(
                intArrayOf(-android.R.attr.state_enabled),
                ColorDrawable(disabledColor)
        )
        background.addState(intArrayOf(), ColorDrawable(color))
        findViewById<Button>(R.id.view_pm_button_text).background = background
        // The progress container gets the plain colour, so loading keeps the button's look.
        findViewById<FrameLayout>(R.id.view_pm_button_progress).setBackgroundColor(color)
    }

    /**
     * The listener goes on the inner Button, which receives the touches; the outer FrameLayout
     * gets none.
     */
    override fun setOnClickListener(l: OnClickListener) {
        findViewById<Button>(R.id.view_pm_button_text).setOnClickListener(l)
    }

    /**
     * super isn't called, so only the inner Button's enabled state and background change.
     */
    override fun setEnabled(enabled: Boolean) {
        findViewById<Button>(R.id.view_pm_button_text).isEnabled = enabled
    }

    fun setLoading(loading: Boolean) {
        // INVISIBLE keeps each child's layout space, so switching into loading doesn't resize the
        // view.
        findViewById<Button>(R.id.view_pm_button_text).visibility = if (loading) View.INVISIBLE else View.VISIBLE
        findViewById<FrameLayout>(R.id.view_pm_button_progress).visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Scales each RGB channel by factor and keeps alpha: with factor 0.8, a red of 200 becomes
     * 160. The min caps channels at 255 when factor is above 1.
     */
    private fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(a, Math.min(r, 255), Math.min(g, 255), Math.min(b, 255))
    }

}
