/*
 * Carries the state passed to WebView.show as a single integer field.
 */
package com.app.pilvimappi.ui.web

data class WebViewState (val todoVal: Int)
