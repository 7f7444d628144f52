/*
 * Response holding an id, a token and a safe flag, plus code and message.
 */
package com.app.pilvimappi.data.api.responses

data class RegisterResponse(
    val id: Long,
    val token: String,
    val safe: Boolean
) : Response()
