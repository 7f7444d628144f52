/*
 * Open parent for the request types, holding the OsType constants their osType fields default to.
 */
package com.app.pilvimappi.data.api.builders

open class BaseRequest {

    class OsType {
        companion object {
            const val ANDROID = 1
        }
    }
}
