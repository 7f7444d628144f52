/*
 * Joins the base URL, PREFIX and "privacy" into the privacy policy address.
 */
package com.app.pilvimappi.data

public class UrlFormatter {
    companion object {
        fun getPrivacyPolicyUrl(): String {
            return "${Config.BASE_URL_API}${Config.PREFIX}privacy"
        }
    }
}
