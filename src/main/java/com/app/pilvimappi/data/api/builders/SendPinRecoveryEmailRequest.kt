/*
 * Holds only an email plus osType, which defaults to OsType.ANDROID when left out.
 */
package com.app.pilvimappi.data.api.builders

data class SendPinRecoveryEmailRequest(
    val osType: Int = OsType.ANDROID,
    val email: String
) : BaseRequest()
