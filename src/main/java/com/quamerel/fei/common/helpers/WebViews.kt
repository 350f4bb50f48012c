package com.quamerel.fei.common.helpers

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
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

/**
 * Describes the Cloudflare check above the WebView. Its "reset" link clears the cookies and returns
 * to the page that opened this one.
 */
fun setupCloudflareDescription(activity: BaseActivity, binding: FragmentCloudflareWebViewBinding) {
    with(binding.descriptionText) {
        movementMethod = EnLinkMovementMethod.instance
        text = BetterTextBuilder(activity)
            .append("Resolving Cloudflare connection checks. This is necessary for fetching certain data from 4chan. ")
            .append("If the page seems to be stuck, try ")
            .append("reset", true, colorize = true) {
                // Both persistent and session cookies are cleared. The completion
                // callbacks are ignored, so the activity finishes without waiting for the
                // removal.
                CookieManager.getInstance().removeAllCookies { }
                CookieManager.getInstance().removeSessionCookies { }
                activity.finishWithActionable(ActionableBuilder().apply { message = "Cloudflare cache cleared, please try to submit again." }.build())
            }
            .append(" Cloudflare cache.")
            .build()
    }
}

/**
 * Board plus thread gives a thread-scoped captcha URL, board alone a board-scoped one, e.g.
 * boardId g and threadId 123 give "?board=g&thread_id=123". With no board this is null, and the
 * captcha pages then skip the whole WebView setup.
 */
fun getCaptchaUrl(pageContext: PageContext): String? =
    if (pageContext.boardId != null && pageContext.threadId != null) {
        "https://sys.4chan.org/captcha?board=${pageContext.boardId}&thread_id=${pageContext.threadId}"
    } else if (pageContext.boardId != null) {
        "https://sys.4chan.org/captcha?board=${pageContext.boardId}"
    } else {
        null
    }
