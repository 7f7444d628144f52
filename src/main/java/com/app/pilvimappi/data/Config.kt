/*
 * API settings: BASE_URL_API reads a system property on every access and falls back to a default
 * when the property is unset.
 */
package com.app.pilvimappi.data

class Config {
    companion object {
        val BASE_URL_API: String get() = System.getProperty("pilvimappi.api.url", "https://api.backend.example/")
        const val PREFIX: String = "v2/api/"
        const val MAIN_TOKEN: String = "MAIN_TOKEN_PLACEHOLDER"
    }
}
