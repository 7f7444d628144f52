/*
 * Bundles registration fields; osType defaults to OsType.ANDROID, name and email are required, and
 * the fb, pin and fcmToken fields may be passed as null.
 */
package com.app.pilvimappi.data.api.builders

import com.app.pilvimappi.data.api.models.VersionType

data class RegisterRequest(
    val osType: Int = OsType.ANDROID,
    val versionType: VersionType,
    val name: String,
    val email: String,
    val fbUserId: String?,
    val fbUserToken: String?,
    val pin: String?,
    val fcmToken: String?
): BaseRequest()
