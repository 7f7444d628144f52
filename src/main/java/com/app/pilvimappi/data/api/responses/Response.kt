/*
 * Base for responses: code defaults to 0, message to null, setters private.
 */
package com.app.pilvimappi.data.api.responses

open class Response {
    var code: Int = 0
        private set
    var message: String? = null
        private set
}
