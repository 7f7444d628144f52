/*
 * Defines the contract for the web screen: the presenter calls setToolbarTitle and loadWebViewUrl,
 * and WebActivity implements them.
 */
package com.app.pilvimappi.ui.web

import com.app.pilvimappi.ui.BasePresenter
import com.app.pilvimappi.ui.BaseView

interface WebContract {
    interface View : BaseView {
        fun show(state: WebViewState)
        fun setToolbarTitle(title: String?)
        fun loadWebViewUrl(url: String?)
    }

    abstract class Presenter : BasePresenter<View>()
}
