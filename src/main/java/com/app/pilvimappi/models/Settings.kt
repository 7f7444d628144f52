/*
 * Holds a mutable push-notification flag that stays null until it is assigned.
 */
package com.app.pilvimappi.models

data class Settings(var isPushNotificationEnabled: Boolean? = null) {
}
