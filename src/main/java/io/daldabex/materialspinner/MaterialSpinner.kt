/*
 * Combines a hint label, a Spinner and an underline into one LinearLayout, styled from XML
 * attributes or from setters. init inflates the layout and reads the hint, the colors and the text
 * size from the styled attributes, falling back to resource defaults. It then calls initData to
 * push these onto the child views, and each setter stores its value and calls initData again.
 * setItems wraps a string array in an adapter that applies the stored text size and a left margin
 * to the displayed item.
 */
package io.daldabex.materialspinner

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.core.content.ContextCompat

class MaterialSpinner : LinearLayout {
    /**
     * These are nullable only until init runs. Because getColor and getDimensionPixelSize fall
     * back to defaults, init always sets hintColor, lineColor and textSize, so the !! uses later
     * on hold.
     */
    private var hint: String? = null
    private var textSize: Int? = null
    private var hintColor: Int? = null
    private var lineColor: Int? = null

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
        LayoutInflater.from(context).inflate(R.layout.ms_material_spinner, this, true)

        // attrs is null when the view is created from code, so the fallbacks below cover any
        // attribute that is not set.
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaterialSpinner)
        hint = array.getString(R.styleable.MaterialSpinner_ms_hint)
        hintColor = array.getColor(
            R.styleable.MaterialSpinner_ms_hint_color,
            ContextCompat.getColor(context, R.color.ms_colorHint)
        )
        lineColor = array.getColor(
            R.styleable.MaterialSpinner_ms_line_color,
            ContextCompat.getColor(context, R.color.ms_colorHint)
        )
        textSize = array.getDimensionPixelSize(
            R.styleable.MaterialSpinner_ms_text_size,
            context.resources.getDimensionPixelSize(R.dimen.ms_text_size)
        )
        // The TypedArray has to be recycled once reading is done, so all values are copied into
        // fields first.
        array.recycle()
        initData()
    }

    private fun initData() {
        findViewById<TextView>(R.id.ms_hint).text = hint
        findViewById<TextView>(R.id.ms_hint).setTextColor(hintColor!!)
        findViewById<ImageView>(R.id.ms_line).setBackgroundColor(lineColor!!)
    }

    fun setHint(hint: String) {
        this.hint = hint
        initData()
    }

    fun setAdapter(adapter: SpinnerAdapter) {
        findViewById<Spinner>(R.id.ms_spinner).adapter = adapter
    }

    fun setItems(items: Array<String>) {
        // The simple_spinner_item layout shows the closed spinner, and the dropdown rows use
        // simple_spinner_dropdown_item.
        val adapter: ArrayAdapter<String> = StringArrayAdapter(context, items, textSize!!)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        setAdapter(adapter)
    }

    private class StringArrayAdapter(context: Context, items: Array<String>, val textSize: Int): ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items) {

        /**
         * Only the closed view gets the margin and custom size; dropdown rows come from
         * getDropDownView and keep the platform style.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = super.getView(position, convertView, parent)
            view.setPadding(context.resources.getDimensionPixelSize(R.dimen.ms_text_margin),0,0,0)
            (view as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            return view
        }
    }

    fun setHintColor(hintColor: Int) {
        this.hintColor = hintColor
        initData()
    }

    fun setLineColor(lineColor: Int) {
        this.lineColor = lineColor
        initData()
    }

    /**
     * Looked up on each access rather than cached.
     */
    val spinner: Spinner get() {
        return this.findViewById(R.id.ms_spinner)
    }

    val selectedItem: Any? get() {
        return findViewById<Spinner>(R.id.ms_spinner).selectedItem
    }
}
