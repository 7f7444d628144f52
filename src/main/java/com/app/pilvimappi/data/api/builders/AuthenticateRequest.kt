/*
 * Bundles authentication fields; email and versionType must be given, while pin and fcmToken may
 * be null.
 */
package com.app.pilvimappi.data.api.builders

import com.app.pilvimappi.data.api.models.VersionType

data class AuthenticateRequest(
    val osType: Int = OsType.ANDROID,
    val versionType: VersionType,
    val email: String,
    val pin: String?,
    val fcmToken: String?
): BaseRequest()
