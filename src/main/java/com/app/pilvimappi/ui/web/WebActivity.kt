/*
 * Hosts a full-screen web page. openActivity packs a URL and a title into the launching Intent,
 * createPresenter reads them back and hands them to WebPresenter, and the presenter then drives
 * this activity through the WebContract.View methods, which forward to the WebView layout or the
 * toolbar. The content view is built in code by getLayoutRes, and because view is lateinit, show
 * and loadWebViewUrl need getLayoutRes to have run first.
 */
package com.app.pilvimappi.ui.web

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.app.pilvimappi.R
import com.app.pilvimappi.ui.BaseActivity
import com.app.pilvimappi.ui.views.PMToolbar

class WebActivity: BaseActivity<WebContract.Presenter, WebContract.View>(), WebContract.View {
    companion object {
        private val EXTRA_URL = "extra.url"
        private val EXTRA_TITLE = "extra.title"


        /**
         * Does nothing when activity is null, and a null url is stored in the extras as it is.
         */
        fun openActivity(activity: Activity?, url: String?, title: String) {
            if (activity != null) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra(EXTRA_URL, url)
                intent.putExtra(EXTRA_TITLE, title)
                activity.startActivity(intent)
            }
        }
    }

    private lateinit var view: WebView

    override fun getLayoutRes(): View {
        view = WebView(this)

        return view
    }

    override fun getView(): WebContract.View {
        return this
    }

    override fun createPresenter(): WebContract.Presenter {
        val url = intent.getStringExtra(EXTRA_URL)
        val title = intent.getStringExtra(EXTRA_TITLE)
        return WebPresenter(url, title)
    }

    override fun show(state: WebViewState) {
        view.show(state)
    }

    /**
     * Sends back clicks through the presenter, then returns the same toolbar view to the base
     * class.
     */
    override fun setupToolbar(): Toolbar? {
        findViewById<PMToolbar>(R.id.web_toolbar).setBackListener(View.OnClickListener { presenter.onBackPressed() })
        return findViewById<PMToolbar>(R.id.web_toolbar)
    }

    override fun setToolbarTitle(title: String?) {
        findViewById<PMToolbar>(R.id.web_toolbar).setToolbarTitle(title)
    }

    override fun loadWebViewUrl(url: String?) {
        view.loadWebViewUrl(url)
    }
}
