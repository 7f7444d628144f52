/*
 * Wraps an AppCompat Toolbar around an inflated custom layout that holds its own title, back,
 * burger and more buttons, a shadow and a background container. Each constructor inflates that
 * layout into the toolbar and then applies defaults: no content insets, a primary background with
 * shadow, burger and more hidden, and no button gradient. Screens then call the public setters to
 * switch the background mode, show or hide buttons and attach click listeners. These setters only
 * touch the inflated child views, so they can be called in any order after construction.
 */
package com.app.pilvimappi.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.app.pilvimappi.R
import com.app.pilvimappi.setVisible
import com.app.pilvimappi.utils.Fonts

import kotlinx.android.synthetic.main.view_pm_toolbar.view.*

class PMToolbar : Toolbar {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_pm_toolbar, this, true)
        initData()
    }

    private fun initData() {
        // Clears the Toolbar's default content insets so the inflated layout starts at the
        // toolbar's edges instead of after the reserved start inset.
        setContentInsetsAbsolute(0, 0)
        setContentInsetsRelative(0, 0)

        makeToolbarColorPrimary()
        setBurgerButtonVisibility(false)
        setMoreButtonVisibility(false)
        setButtonGradientVisibility(false)
    }

    fun makeToolbarColorTransparent() {
        setShadowVisibility(false)
        setButtonGradientVisibility(true)
        toolbar_layout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    }

    // Leaves the button gradient untouched, so after makeToolbarColorTransparent the gradients
    // stay until setButtonGradientVisibility(false) is called.
    fun makeToolbarColorPrimary() {
        setShadowVisibility(true)
        toolbar_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
    }

    fun makeToolbarColorPrimaryTransparent() {
        setShadowVisibility(true)
        toolbar_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryTransparent))
    }

    fun setShadowVisibility(visible: Boolean) {
        toolbar_shadow.setVisible(visible)
    }

    fun setToolbarTitleVisibility(visible: Boolean){
        // INVISIBLE keeps the title's space in the layout, whereas setBackButtonVisibility uses
        // GONE so the back button's space collapses.
        toolbar_title.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setToolbarTitle(title: String?) {
        toolbar_title.text = title
    }

    fun setToolbarTitle(titleRes: Int) {
        setToolbarTitle(context.getString(titleRes))
    }

    fun setToolbarTitleListener(listener: View.OnClickListener) {
        // The wrapped listener receives a null view rather than the title, and the burger and back
        // buttons do the same, while the more button passes itself.
        toolbar_title.setOnClickListener { listener.onClick(null) }
    }

    fun makeToolbarTitleCursive() {
        toolbar_title.textSize = 36f
        // The top padding of 12 is in raw pixels, the bottom padding is zeroed and the horizontal
        // padding is kept.
        toolbar_title.setPadding(toolbar_title.paddingStart, 12, toolbar_title.paddingEnd, 0)
        toolbar_title.typeface = Fonts.varianeScript
    }

    fun setBurgerButtonVisibility(visible: Boolean) {
        toolbar_burger.setVisible(visible)
    }

    fun setBurgerListener(listener: View.OnClickListener) {
        toolbar_burger.setOnClickListener { listener.onClick(null) }
    }

    fun setBackButtonVisibility(visible: Boolean) {
        toolbar_back.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setCloseAsBackButton(showClose: Boolean) {
        toolbar_back.setImageResource(if (showClose) R.drawable.ic_close_white_24dp else R.drawable.ic_arrow_back_white_24dp)
    }

    fun setBackListener(listener: View.OnClickListener) {
        toolbar_back.setOnClickListener { listener.onClick(null) }
    }

    fun setMoreButtonVisibility(visible: Boolean) {
        toolbar_more.setVisible(visible)
    }

    fun setMoreListener(listener: View.OnClickListener) {
        toolbar_more.setOnClickListener { listener.onClick(toolbar_more) }
    }

    fun setButtonGradientVisibility(visible: Boolean) {
        // Resource id 0 removes the background, so passing false clears any gradient set earlier.
        toolbar_burger.setBackgroundResource(if (visible) R.drawable.button_gradient_bg else 0)
        toolbar_back.setBackgroundResource(if (visible) R.drawable.button_gradient_bg else 0)
        toolbar_more.setBackgroundResource(if (visible) R.drawable.button_gradient_bg else 0)
    }
}
