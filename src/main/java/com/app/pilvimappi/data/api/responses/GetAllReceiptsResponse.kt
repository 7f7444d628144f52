/*
 * Response carrying a list of receipts alongside the inherited code and message.
 */
package com.app.pilvimappi.data.api.responses

import com.app.pilvimappi.data.api.models.Receipt

data class GetAllReceiptsResponse(
    val receipts: List<Receipt>
) : Response()
