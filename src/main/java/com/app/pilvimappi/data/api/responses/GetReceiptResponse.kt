/*
 * Response carrying one receipt alongside the inherited code and message.
 */
package com.app.pilvimappi.data.api.responses

import com.app.pilvimappi.data.api.models.Receipt

data class GetReceiptResponse(
    val receipt: Receipt
) : Response()
