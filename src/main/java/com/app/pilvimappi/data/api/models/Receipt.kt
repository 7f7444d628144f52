/*
 * Holds one receipt's fields, mostly as strings, and derives two display values from them: a
 * currency symbol and a reformatted creation time.
 */
package com.app.pilvimappi.data.api.models

import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale
import java.util.TimeZone

data class Receipt(
    val id: Long,
    val currencyCode: String,
    val price: String,
    val contents: String?,
    val tax: String?,
    val paymentMethod: String?,
    val natureOfCost: String?,
    val fileName: String?,
    val userId: Long,
    val createdOn: String
) {
    /**
     * Currency.getInstance throws IllegalArgumentException when currencyCode is not a known ISO
     * 4217 code.
     */
    val currencySymbol: String? get() = Currency.getInstance(currencyCode).symbol
    val formattedCreatedOn: String get() {
        // createdOn is stored in GMT
        val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // Without this the parse would read the time as device-local and shift it.
        inputFormat.timeZone = TimeZone.getTimeZone("GMT")
        val date = inputFormat.parse(createdOn)

        // No time zone is set here, so the device zone applies: 14:30:00 GMT shows as 16:30 at
        // GMT+2.
        val outputFormat = SimpleDateFormat("MMM-dd-yyyy HH:mm", Locale.getDefault())
        return outputFormat.format(date)
    }
}
