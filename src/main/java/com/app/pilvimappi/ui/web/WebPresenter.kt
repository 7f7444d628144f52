/*
 * Keeps the URL and title given at creation. Once a view attaches, it sets the toolbar title first
 * and then starts loading the URL through that view.
 */
package com.app.pilvimappi.ui.web

import com.kasparpeterson.simplemvp.MVPBasePresenter

class WebPresenter(private val url: String?, private val title: String?): WebContract.Presenter() {

    override fun onViewAttached() {
        onView(object : MVPBasePresenter.ViewAction<WebContract.View> {
            override fun onAction(view: WebContract.View) {
                view.setToolbarTitle(title)
                view.loadWebViewUrl(url)
            }
        })
    }
}
