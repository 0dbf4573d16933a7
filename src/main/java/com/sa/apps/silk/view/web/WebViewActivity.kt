/*
 * Shows one web page under a title. open puts the title and URL into the intent, and initUI reads
 * them back, sets the title text and loads the page.
 */
package com.sa.apps.silk.view.web

import android.app.Activity
import android.content.Intent
import android.webkit.WebViewClient
import androidx.databinding.ViewDataBinding
import com.sa.apps.silk.R
import com.sa.apps.silk.databinding.ActivityWebViewBinding
import com.sa.apps.silk.view.base.BaseActivity

/**
 * Shows one web page under a title.
 */
class WebViewActivity : BaseActivity() {

    override fun getLayout() = R.layout.activity_web_view

    override fun initUI(binding: ViewDataBinding) {
        val webBinding = binding as ActivityWebViewBinding
        webBinding.tvTitle.text = intent.getStringExtra(EXTRA_TITLE)
        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        webBinding.webView.webViewClient = WebViewClient()
        // A missing URL extra loads an empty string.
        webBinding.webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        fun open(activity: Activity, title: String, url: String) {
            activity.startActivity(Intent(activity, WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_URL, url))
        }
    }
}
