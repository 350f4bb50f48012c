/*
 * Loads a captcha URL into a WebView prepared for Cloudflare and waits for the fetched page data.
 * When that data contains one of two marker strings, the page hides the challenge and the WebView.
 * It then shows a success message with the raw response and keeps the response in copyableHtml. It
 * also asks for the menu again, so a copy-raw-response option appears that calls copyResponse to
 * put the stored text on the clipboard.
 */
package com.quamerel.fei.ui.pages

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.fetchDataWithWebView
import com.quamerel.fei.common.helpers.getCaptchaUrl
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.setupCloudflareDescription
import com.quamerel.fei.common.helpers.setupCloudflareWebView
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.databinding.PageCaptchaBinding

class TestCaptchaPage : BasePage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("Test Cloudflare Captcha")
    }

    /**
     * The copy option is offered only when copyableHtml is non-null, so before a matching response
     * arrives the menu is empty.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        copyableHtml?.let {
            return MenuBuilder(activity).addCopyRawResponseOption { copyResponse() }
        }

        return MenuBuilder(activity)
    }

    private var tempBinding: PageCaptchaBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout, so all view access must come
     * after it.
     */
    private val binding get() = tempBinding!!

    /**
     * Stays null until a response with one of the expected markers arrives. Both getMenuOptions
     * and copyResponse read it.
     */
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

        // If either the activity or the captcha URL is null, nothing is set up or loaded, and the
        // default layout stays as inflated.
        safeLet(baseActivity, url) { activity, url ->
            setupCloudflareDescription(activity, binding.cloudflare)

            setupCloudflareWebView(activity, binding.cloudflare)

            // Each result re-checks the current activity and skips its work if the activity is
            // destroyed. View changes are posted through runOnUiThread.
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
                                    // A response with neither marker is ignored, which leaves the
                                    // challenge and WebView visible so the user can keep solving.
                                    binding.customCaptchaMessage.text = BetterTextBuilder(activity)
                                        .append("Cloudflare successfully resolved, you can close this page.")
                                        .appendNewParagraph()
                                        .append("Raw Response:")
                                        .appendNewParagraph()
                                        .append(data)
                                        .build()

                                    // This must be set before updateMenu, because getMenuOptions
                                    // decides from this field whether to add the copy option.
                                    copyableHtml = data
                                    updateMenu()

                                    with(binding) {
                                        customCaptchaMessage.visibility = View.VISIBLE
                                        captchaChallenge.visibility = View.GONE
                                        cloudflare.holder.visibility = View.GONE
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // A failure while posting the update shows a snackbar instead of letting
                        // the exception escape the callback.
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
                // Copies whatever copyableHtml holds at the moment the option is chosen, under the
                // label "Post Response".
                val clip = ClipData.newPlainText("Post Response", copyableHtml)
                clipboard.setPrimaryClip(clip)

                showSnackBar(activity, "Raw response has been copied to the clipboard.")
            } catch (e: Exception) {
                showSnackBar(activity, "Failed to copy response to clipboard.")
            }
        }
    }

    /**
     * Computed from pageContext on each read and not cached.
     */
    private val url: String?
        get() = getCaptchaUrl(pageContext)
}
