package com.quamerel.fei.common.helpers

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.databinding.FragmentCloudflareWebViewBinding
import org.json.JSONTokener

/**
 * Lets the WebView pass Cloudflare's checks: JavaScript, DOM storage and cookies on.
 */
fun setupCloudflareWebView(activity: BaseActivity, binding: FragmentCloudflareWebViewBinding) {
    binding.webView.settings.javaScriptEnabled = true
    binding.webView.settings.domStorageEnabled = true
    CookieManager.getInstance().setAcceptCookie(true)
    CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
    binding.holder.visibility = View.VISIBLE
}

/**
 * Loads the url; each time a page finishes loading, calls back with the page's text, or null when
 * it has none.
 */
fun fetchDataWithWebView(webView: WebView, url: String, callback: (String?) -> Unit) {
    webView.webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            view.evaluateJavascript("document.body ? document.body.innerText : null") { result ->
                // The result is the JavaScript value as JSON: a quoted string, or null.
                callback(result?.let { JSONTokener(it).nextValue() as? String })
            }
        }
    }
    webView.loadUrl(url)
}
