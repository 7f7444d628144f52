/*
 * Extends BaseRequest but declares no osType; both email and pin may be null.
 */
package com.app.pilvimappi.data.api.builders

data class UpdateRequest(
    val email: String?,
    val pin: String?
): BaseRequest()
