package com.app.pilvimappi.ui.views

/**
 * Pairs a text label with a value; out T lets AdapterItem<Sub> act as AdapterItem<Super>.
 */
data class AdapterItem<out T>(
        val label: String,
        val value: T
)
