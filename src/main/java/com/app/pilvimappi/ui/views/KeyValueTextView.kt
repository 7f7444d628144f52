/*
 * Shows a fixed label next to a changeable value. Construction inflates the layout, reads the
 * required key attribute and writes it into the label TextView, and setValue later fills the value
 * TextView.
 */
package com.app.pilvimappi.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.app.pilvimappi.R

class KeyValueTextView : FrameLayout {

    private var key: String? = null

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
        // Because attachToRoot is true, the children go directly under this FrameLayout, so
        // findViewById finds them.
        LayoutInflater.from(context).inflate(R.layout.key_value_text_view, this, true)
        // A missing key throws, so every XML use must set it, and the Context-only constructor
        // always throws.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyValueTextView)
        // getString accepts both a literal and a string resource reference in XML.
        key = typedArray.getString(R.styleable.KeyValueTextView_key)
        if (key == null) throw Exception("Provide key for the KeyValueTextView")
        typedArray.recycle()
        initData()
    }

    private fun initData() {
        findViewById<TextView>(R.id.key_value_key).text = key
    }

    /**
     * A null value clears the text.
     */
    fun setValue(value: String?) {
        findViewById<TextView>(R.id.key_value_value).text = value
    }

}
