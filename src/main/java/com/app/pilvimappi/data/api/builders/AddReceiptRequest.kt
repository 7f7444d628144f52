/*
 * Immutable holder for receipt fields; only currencyCode is non-null, so every other field may be
 * passed as null.
 */
package com.app.pilvimappi.data.api.builders

/**
 * Unlike the other request types it does not extend BaseRequest, so it carries no osType.
 */
data class AddReceiptRequest(
    val currencyCode: String,
    val price: String?,
    val contents: String?,
    val tax: String?,
    val paymentMethod: String?,
    val natureOfCost: String?,
    val fileName: String?,
    val boxAccountId: String?,
    val userId: Long?
)
