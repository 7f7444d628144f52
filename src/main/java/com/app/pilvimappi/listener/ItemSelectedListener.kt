/*
 * Lets implementers handle only item selections by giving onNothingSelected an empty body.
 */
package com.app.pilvimappi.listener

import android.widget.AdapterView

interface ItemSelectedListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {}
}
