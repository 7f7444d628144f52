/*
 * Wraps the inflated web_view layout in a FrameLayout, then sets up and loads its inner platform
 * web view when asked.
 */
package com.app.pilvimappi.ui.web

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.FrameLayout

import com.app.pilvimappi.R

class WebView(context: Context) : FrameLayout(context) {

    init {
        inflate(context, R.layout.web_view, this)
    }

    fun show(state: WebViewState) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    fun loadWebViewUrl(url: String?) {
        // The platform class is written with its full name because this class shadows the name
        // WebView.
        val settings: WebSettings = findViewById<android.webkit.WebView>(R.id.web_web_view).settings
        // Each call turns JavaScript on again and installs new clients before loading. With a
        // default WebViewClient, followed links stay inside this view and are not handed to
        // another app.
        settings.javaScriptEnabled = true
        findViewById<android.webkit.WebView>(R.id.web_web_view).webChromeClient = WebChromeClient()
        findViewById<android.webkit.WebView>(R.id.web_web_view).webViewClient = WebViewClient()
        findViewById<android.webkit.WebView>(R.id.web_web_view).loadUrl(url)


    }
}
