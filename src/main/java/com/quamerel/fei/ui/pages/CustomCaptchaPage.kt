package com.quamerel.fei.ui.pages

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.fetchDataWithWebView
import com.quamerel.fei.common.helpers.getCaptchaUrl
import com.quamerel.fei.common.helpers.safeLet
import com.quamerel.fei.common.helpers.setupCloudflareDescription
import com.quamerel.fei.common.helpers.setupCloudflareWebView
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.databinding.PageCaptchaBinding
import org.json.JSONException
import org.json.JSONObject

/**
 * Solves 4chan's captcha: loads it through Cloudflare in the WebView, shows its images, and returns
 * the challenge with the typed answer to the page that opened this one.
 */
class CustomCaptchaPage : BasePage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity)
            .append("Captcha")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    private var tempBinding: PageCaptchaBinding? = null
    private val binding get() = tempBinding!!

    private var challenge: String? = null
    private var background: Bitmap? = null
    private var foregroundWidth = 0
    private var backgroundWidth = 0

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

        binding.captchaChallenge.visibility = View.GONE
        binding.customCaptchaSlider.addOnChangeListener { _, value, _ -> showBackgroundWindow(value) }
        binding.customCaptchaInput.setOnEditorActionListener { input, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) return@setOnEditorActionListener false

            safeLet(baseActivity, challenge) { activity, challenge ->
                activity.finishWithActionable(
                    ActionableBuilder().setCaptchaChallenge(challenge).setCaptchaAnswer(input.text.toString()).build()
                )
            }
            true
        }

        safeLet(baseActivity, getCaptchaUrl(pageContext)) { activity, url ->
            setupCloudflareDescription(activity, binding.cloudflare)
            setupCloudflareWebView(activity, binding.cloudflare)

            // The result can arrive after the page is gone, and off the main thread.
            fetchDataWithWebView(binding.cloudflare.webView, url) { captchaData ->
                baseActivity?.let { currentActivity ->
                    if (currentActivity.isDestroyed) return@fetchDataWithWebView

                    currentActivity.runOnUiThread { captchaData?.let { showCaptcha(it) } }
                }
            }
        }
    }

    /**
     * Shows the captcha endpoint's JSON: its error, or its challenge's images. Any other page text,
     * such as Cloudflare's check, changes nothing.
     */
    private fun showCaptcha(data: String) {
        val captcha = try {
            JSONObject(data)
        } catch (e: JSONException) {
            return
        }

        with(binding) {
            if (captcha.has("error")) {
                customCaptchaInsightMessage.text = captcha.getString("error")
            } else if (captcha.has("challenge")) {
                challenge = captcha.getString("challenge")
                customCaptchaForeground.setImageBitmap(decodeImage(captcha, "img"))
                foregroundWidth = captcha.optInt("img_width")
                background = decodeImage(captcha, "bg")
                backgroundWidth = captcha.optInt("bg_width")

                // Without a background there is nothing to slide.
                val sliderVisibility = if (background != null) View.VISIBLE else View.GONE
                customCaptchaSlider.visibility = sliderVisibility
                customCaptchaSliderInsight.visibility = sliderVisibility
                customCaptchaSliderInsight.text = "Slide until the characters line up."
                showBackgroundWindow(customCaptchaSlider.value)
            } else {
                return
            }

            cloudflare.holder.visibility = View.GONE
            captchaChallenge.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the part of the background under the foreground: foregroundWidth pixels from an offset
     * that the slider moves from the background's start (0) to its end (100).
     */
    private fun showBackgroundWindow(sliderValue: Float) {
        val background = background ?: return
        val offset = ((backgroundWidth - foregroundWidth) * sliderValue / 100).toInt()
        binding.customCaptchaBackground.setImageBitmap(
            Bitmap.createBitmap(background, offset, 0, foregroundWidth, background.height)
        )
    }

    /** The captcha's base64 PNG of that name as a bitmap; null when the captcha has none. */
    private fun decodeImage(captcha: JSONObject, name: String): Bitmap? {
        if (!captcha.has(name)) return null
        val bytes = Base64.decode(captcha.getString(name), Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
