/*
 * Adapts a list of AdapterItem values to a spinner, showing each item's label in one layout for
 * the closed spinner and in another for the dropdown, and maps a value back to its position.
 */
package com.app.pilvimappi.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.app.pilvimappi.R

class SingleLineSpinnerAdapter<T>(context: Context, private val items: List<AdapterItem<T>>) :
    ArrayAdapter<AdapterItem<T>>(context, 0, 0, items) {

    /**
     * Inflates a new row on every call and ignores convertView, which is why the ViewHolder lint
     * warning is suppressed.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_single_line_top, parent, false)
        view.findViewById<TextView>(R.id.single_line_top_label).text = items[position].label
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_single_line_drop, parent, false)
        view.findViewById<TextView>(R.id.single_line_drop_label).text = items[position].label
        return view
    }

    /**
     * Returns the index of the first item whose value equals the argument, or 0 when nothing
     * matches or the list is empty, so an unknown value maps to the first position.
     */
    fun <T> getItemPosition(value: T): Int {
        items.forEachIndexed { index, item ->
            if (item.value == value)
                return index
        }
        return 0
    }
}
