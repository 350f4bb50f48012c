package com.quamerel.fei.ui.pages

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.fetchDataWithWebView
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.setupCloudflareWebView
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.widgets.EnLinkMovementMethod
import com.quamerel.fei.databinding.PageCaptchaBinding

class TestCaptchaPage : BasePage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("Test Cloudflare Captcha")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        // The copy option appears only once a matching response has been stored. updateMenu()
        // rebuilds the menu after copyableHtml is set.
        copyableHtml?.let {
            return MenuBuilder(activity).addCopyRawResponseOption { copyResponse() }
        }

        return MenuBuilder(activity)
    }

    private var tempBinding: PageCaptchaBinding? = null
    /**
     * Throws if read before onCreateView assigns tempBinding.
     */
    private val binding get() = tempBinding!!

    var copyableHtml: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        tempBinding = PageCaptchaBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val colorTheme = getColorTheme()

        binding.customCaptchaMessage.apply {
            setBackgroundColor(colorTheme.componentBackground)
            setTextColor(colorTheme.insightComponent)
        }

        safeLet(baseActivity, url) { activity, url ->
            with(binding.cloudflare.descriptionText) {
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

            setupCloudflareWebView(activity, binding.cloudflare)

            // The result can arrive after the page is gone. A destroyed activity returns early,
            // and UI changes are posted with runOnUiThread.
            fetchDataWithWebView(binding.cloudflare.webView, url) { captchaData ->
                baseActivity?.let { currentActivity ->
                    if (currentActivity.isDestroyed) return@fetchDataWithWebView

                    try {
                        currentActivity.runOnUiThread {
                            // Captcha data or a rate-limit notice means Cloudflare let the request through
                            captchaData?.let { data ->
                                if (data.contains("img_width") ||
                                    data.contains("You have to wait a while before doing this again")
                                ) {
                                    // A null response, or one containing neither marker, changes
                                    // nothing, so the challenge stays on screen.
                                    binding.customCaptchaMessage.text = BetterTextBuilder(activity)
                                        .append("Cloudflare successfully resolved, you can close this page.")
                                        .appendNewParagraph()
                                        .append("Raw Response:")
                                        .appendNewParagraph()
                                        .append(data)
                                        .build()

                                    // This must be set before updateMenu(), because getMenuOptions
                                    // reads it to decide whether to offer the copy option.
                                    copyableHtml = data
                                    updateMenu()

                                    // The challenge and the WebView holder are hidden so that only
                                    // the result message shows.
                                    with(binding) {
                                        customCaptchaMessage.visibility = View.VISIBLE
                                        captchaChallenge.visibility = View.GONE
                                        cloudflare.holder.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        showSnackBar(currentActivity, "Failed to process and display captcha data.")
                    }
                }
            }
        }
    }

    fun copyResponse() {
        baseActivity?.let { activity ->
            try {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // This is reached from the menu option, which exists only when copyableHtml is
                // non-null.
                val clip = ClipData.newPlainText("Post Response", copyableHtml)
                clipboard.setPrimaryClip(clip)

                showSnackBar(activity, "Raw response has been copied to the clipboard.")
            } catch (e: Exception) {
                showSnackBar(activity, "Failed to copy response to clipboard.")
            }
        }
    }

    /**
     * Board plus thread gives a thread-scoped captcha URL, board alone a board-scoped one, e.g.
     * boardId g and threadId 123 give "?board=g&thread_id=123". With no board this is null, and
     * onViewCreated then skips the whole WebView setup.
     */
    private val url: String?
        get() = if (pageContext.boardId != null && pageContext.threadId != null) {
            "https://sys.4chan.org/captcha?board=${pageContext.boardId}&thread_id=${pageContext.threadId}"
        } else if (pageContext.boardId != null) {
            "https://sys.4chan.org/captcha?board=${pageContext.boardId}"
        } else {
            null
        }
}
