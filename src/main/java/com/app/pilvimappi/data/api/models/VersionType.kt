/*
 * Enum with exactly two values, FREE and PAID.
 */
package com.app.pilvimappi.data.api.models

enum class VersionType {
    FREE, PAID
}
