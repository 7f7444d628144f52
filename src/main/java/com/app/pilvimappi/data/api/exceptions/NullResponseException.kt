/*
 * Exception that takes no arguments and always carries the message "Response is null".
 */
package com.app.pilvimappi.data.api.exceptions

class NullResponseException : Exception("Response is null")
