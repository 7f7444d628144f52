/*
 * Renders one settings row from XML attributes: a name label plus an optional button, check box or
 * spinner, and a separator line. Initialization reads the attributes, throws if the name is
 * missing or if both a check box and a spinner are requested, then sets visibilities and wires a
 * click handler on the name. Tapping the name toggles the check box or opens the spinner before
 * calling the row's listener. setChecked lets callers change the box either with or without firing
 * the stored check listener.
 */
package com.app.pilvimappi.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout

import com.app.pilvimappi.R
import com.app.pilvimappi.setVisible

import kotlinx.android.synthetic.main.view_setting_item.view.*

class SettingItem: FrameLayout {

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private var itemName: String? = null
    private var itemButtonText: String? = null
    private var itemHasButton: Boolean = false
    private var itemHasCheckBox: Boolean = false
    private var itemHasSpinner: Boolean = false
    private var itemIsLast: Boolean = false

    // Set through the overridden setOnClickListener and called only from the name label's click
    // handler, because the FrameLayout itself never gets the listener.
    private var listener: View.OnClickListener? = null

    private fun init(attrs: AttributeSet?) {
        LayoutInflater.from(context).inflate(R.layout.view_setting_item, this, true)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItem)
        itemName = typedArray.getString(R.styleable.SettingItem_itemName)
        itemButtonText = typedArray.getString(R.styleable.SettingItem_itemButtonText)
        itemHasButton = typedArray.getBoolean(R.styleable.SettingItem_itemHasButton, false)
        itemHasCheckBox = typedArray.getBoolean(R.styleable.SettingItem_itemHasCheckBox, false)
        itemHasSpinner = typedArray.getBoolean(R.styleable.SettingItem_itemHasSpinner, false)
        itemIsLast = typedArray.getBoolean(R.styleable.SettingItem_itemIsLast, false)

        if (itemName == null)
            throw Exception("Provide itemName for the SettingItem")

        if (itemHasCheckBox && itemHasSpinner)
            throw Exception("Only Either of Spinner or CheckBox can be sown")

        typedArray.recycle()

        initData()
    }

    private fun initData() {
        setting_item_name.text = itemName
        setting_item_button.text = itemButtonText
        setting_item_button.setVisible(itemHasButton)
        setting_item_check_box.setVisible(itemHasCheckBox)
        setting_item_spinner.setVisible(itemHasSpinner)
        // Separator is shown under every item but the one flagged as last.
        setting_item_separator.setVisible(!itemIsLast)

        setting_item_name.setOnClickListener {
            // Toggling isChecked fires any listener set through setOnCheckChangedListener, so a
            // tap on the name notifies it just as a tap on the box would.
            if (itemHasCheckBox)
                setting_item_check_box.isChecked = !setting_item_check_box.isChecked
            if (itemHasSpinner)
                setting_item_spinner.performClick()
            listener?.onClick(setting_item_name)
        }
    }

    override fun setOnClickListener(listener: View.OnClickListener) {
        this.listener = listener
    }

    val spinner get() = setting_item_spinner

    fun setOnButtonClickListener(listener: View.OnClickListener) {
        setting_item_button.setOnClickListener(listener)
    }

    fun setOnCheckChangedListener(listener: CompoundButton.OnCheckedChangeListener) {
        checkBoxListener = listener
        setting_item_check_box.setOnCheckedChangeListener(listener)
    }

    // Kept so that setChecked can reattach the listener after a silent update.
    private var checkBoxListener: CompoundButton.OnCheckedChangeListener? = null

    fun setChecked(isChecked: Boolean?, notifyMe: Boolean) {
        // A null value leaves the box unchanged, so callers can pass an unknown setting straight
        // through.
        if (isChecked == null) return

        if (!notifyMe)
            // With notifyMe false the listener is detached for the assignment and then reattached,
            // so the change is silent; with true, the listener fires only if the value actually
            // changes.
            setting_item_check_box.setOnCheckedChangeListener(null)
        setting_item_check_box.isChecked = isChecked
        if (!notifyMe && checkBoxListener != null)
            setting_item_check_box.setOnCheckedChangeListener(checkBoxListener)
    }
}
