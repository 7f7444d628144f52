/*
 * Builds a rounded, color-filled button from XML attributes, with a text view for the label and a
 * progress view that replaces it while loading. Initialization reads the text, the enabled flag, a
 * background color resource and an optional start drawable, throws if the text or background is
 * missing, and then derives state backgrounds from that one base color. Click and enabled calls
 * are forwarded to the inner text view, so the pressed and disabled looks follow that view's
 * state. setLoading swaps which of the two views is visible.
 */
package com.app.pilvimappi.ui.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.app.pilvimappi.R

import kotlinx.android.synthetic.main.view_secondary_button.view.*

class SecondaryButton: FrameLayout {

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private var buttonText: String? = null
    private var buttonEnabled: Boolean = false
    private var buttonBackground: Int = 0
    private var drawableStart: Drawable? = null

    private fun init(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_secondary_button, this, true)

        // With attrs null, as from the one-argument constructor, values can only come from the
        // theme, so buttonText and buttonBackground are usually absent and the checks below throw.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SecondaryButton)
        buttonText = typedArray.getString(R.styleable.SecondaryButton_buttonText)
        buttonEnabled = typedArray.getBoolean(R.styleable.SecondaryButton_buttonEnabled, false)
        // This is a color resource id, not a color, and 0 means it was not set.
        buttonBackground = typedArray.getResourceId(R.styleable.SecondaryButton_buttonBackground, 0)
        drawableStart = typedArray.getDrawable(R.styleable.SecondaryButton_buttonDrawableStart)

        if (buttonText == null)
            throw Exception("Provide buttonText for the Button")

        if (buttonBackground == 0)
            throw Exception("Provide buttonBackground for the Button")

        typedArray.recycle()

        initData()
    }

    private fun initData() {
        view_secondary_button_text.text = buttonText
        view_secondary_button_text.isEnabled = buttonEnabled
        if (drawableStart != null) {
            view_secondary_button_text.setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, null, null, null)
        }

        val backgroundColor = ContextCompat.getColor(context, buttonBackground)
        // The pressed shade scales RGB by 0.8 and keeps alpha: a base of red 200, green 100 and
        // blue 50 becomes 160, 80 and 40.
        val backgroundColorPressedOrClicked = manipulateColor(backgroundColor, 0.8f)
        // The disabled shade keeps the RGB and sets alpha to 0x77, which is 119 out of 255, so the
        // color is drawn at roughly half opacity.
        val backgroundColorDisabled = ColorUtils.setAlphaComponent(backgroundColor, 0x77)

        // A StateListDrawable uses the first entry whose states match, so pressed is checked
        // before disabled, and the empty state set, which matches anything, has to be added last.
        val buttonStateListDrawable = StateListDrawable()
        buttonStateListDrawable.addState(
            intArrayOf(android.R.attr.state_pressed),
            RRDrawable(context, backgroundColorPressedOrClicked)
        )
        buttonStateListDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            RRDrawable(context, backgroundColorDisabled)
        )
        buttonStateListDrawable.addState(intArrayOf(), RRDrawable(context, backgroundColor))

        val progressStateListDrawable = StateListDrawable()
        // The progress view gets only the base color in every state, so while loading it looks
        // like the enabled button.
        progressStateListDrawable.addState(intArrayOf(), RRDrawable(context, backgroundColor))

        view_secondary_button_text.background = buttonStateListDrawable
        view_secondary_button_progress.background = progressStateListDrawable
    }


    // Both overrides act on the inner text view only: the FrameLayout keeps no listener and its
    // own enabled flag is left unchanged.
    override fun setOnClickListener(listener: View.OnClickListener) {
        view_secondary_button_text.setOnClickListener(listener)
    }

    override fun setEnabled(isEnabled: Boolean) {
        view_secondary_button_text.isEnabled = isEnabled
    }

    fun setLoading(isLoading: Boolean) {
        view_secondary_button_text.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
        view_secondary_button_progress.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE
    }

    // Scales the RGB channels by factor, keeping alpha
    private fun manipulateColor(color: Int, factor: Float): Int {
        val a = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(
            a,
            Math.min(r, 255),
            Math.min(g, 255),
            Math.min(b, 255)
        )
    }
}
