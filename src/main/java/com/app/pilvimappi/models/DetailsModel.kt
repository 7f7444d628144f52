package com.app.pilvimappi.models

import java.io.Serializable

/**
 * The receipt details typed on the details screen; travels to the Box folder screen as an intent
 * extra, so it must stay Serializable.
 */
data class DetailsModel(
    val currencyCode: String,
    val price: String?,
    val costCenter: String?,
    val tax: String?,
    val paymentMethod: String?,
    val natureOfCost: String?,
    val fileName: String?
) : Serializable
