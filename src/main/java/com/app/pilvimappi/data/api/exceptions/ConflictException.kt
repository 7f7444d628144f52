/*
 * Exception subclass that hands its nullable message straight to Exception.
 */
package com.app.pilvimappi.data.api.exceptions

class ConflictException(message: String?) : Exception(message)
