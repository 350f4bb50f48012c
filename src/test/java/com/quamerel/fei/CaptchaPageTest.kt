/*
 * Drives two captcha pages through a WebView whose load and page text the test plays via
 * finishLoad. The Cloudflare test page is checked for its URL per board and thread, for which
 * texts count as resolved, and for its menu and reset link. The captcha solver is checked for its
 * sliding background window, its hidden slider, and its error path. The reset case also checks
 * that the cookie is cleared and the page finishes with a message.
 */
package com.quamerel.fei

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.slider.Slider
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CaptchaPageTest {
    /**
     * Builds a TEST_CAPTCHA context for the given board and thread, where either may be null.
     */
    private fun startCaptcha(boardId: String?, threadId: String?) =
        startPage(PageContext(PageType.TEST_CAPTCHA, Source.FEI, boardId, threadId))

    private fun BaseActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun resolvedCaptchaShowsTheResponseAndCopiesIt() {
        val activity = startCaptcha("g", "123")
        assertEquals("Test Cloudflare Captcha", activity.title.toString())
        assertTrue(activity.findViewById<TextView>(R.id.description_text).text.contains("try reset Cloudflare cache."))
        // With both ids, the URL carries board and thread_id.
        assertEquals("https://sys.4chan.org/captcha?board=g&thread_id=123", shadowOf(activity.webView()).lastLoadedUrl)
        assertTrue(activity.webView().settings.javaScriptEnabled)

        val response = """{"challenge":"abc","img_width":300,"ttl":120}"""
        // A JSON reply with a challenge counts as resolved, and the raw text is echoed after the
        // fixed message.
        activity.finishLoad(response)

        assertEquals(
            "Cloudflare successfully resolved, you can close this page.\n\nRaw Response:\n\n$response",
            activity.findViewById<TextView>(R.id.custom_captcha_message).text.toString()
        )
        assertEquals(View.VISIBLE, activity.visibility(R.id.custom_captcha_message))
        assertEquals(View.GONE, activity.visibility(R.id.captcha_challenge))
        // Once resolved, both the challenge views and the Cloudflare view are hidden.
        assertEquals(View.GONE, activity.visibility(R.id.cloudflare))

        activity.chooseMenu("Copy Raw Response")
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy Raw Response puts the exact reply text on the clipboard.
        assertEquals(response, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Raw response has been copied to the clipboard.", activity.snackBar())
    }

    @Test
    fun pageBranches() {
        // A page without either marker, such as Cloudflare's check, changes nothing.
        val checking = startCaptcha("g", "123")
        checking.finishLoad("Checking your browser before accessing sys.4chan.org")
        assertEquals(View.GONE, checking.visibility(R.id.custom_captcha_message))
        assertEquals(View.VISIBLE, checking.visibility(R.id.cloudflare))
        // No menu entries exist until the page resolves.
        assertEquals(emptyList<String>(), checking.menuTitles())

        // The wait message counts as resolved too.
        checking.finishLoad("You have to wait a while before doing this again")
        assertEquals(View.VISIBLE, checking.visibility(R.id.custom_captcha_message))

        // Without a thread only board is sent, and without a board nothing is loaded at all.
        assertEquals("https://sys.4chan.org/captcha?board=g", shadowOf(startCaptcha("g", null).webView()).lastLoadedUrl)
        assertNull(shadowOf(startCaptcha(null, null).webView()).lastLoadedUrl)

        // reset clears the cookies and returns its message to the page that opened this one.
        CookieManager.getInstance().setCookie("https://sys.4chan.org", "cf_clearance=1")
        val activity = startCaptcha("g", "123")
        val description = activity.findViewById<TextView>(R.id.description_text)
        (description.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single() }.onClick(description)
        // Idling lets the reset's posted work finish the activity.
        idle()

        assertNull(CookieManager.getInstance().getCookie("https://sys.4chan.org"))
        assertTrue(activity.isFinishing)
        // The result comes back as an Actionable under BaseActivity.ACTIONABLE.
        val result = shadowOf(activity).resultIntent.getSerializableExtra(BaseActivity.ACTIONABLE) as Actionable
        assertEquals("Cloudflare cache cleared, please try to submit again.", result.message)
    }

    @Test
    fun captchaSolverBranches() {
        // Each solver is a CUSTOM_CAPTCHA page with the given JSON already loaded.
        fun solver(captcha: String) =
            startPage(PageContext(PageType.CUSTOM_CAPTCHA, Source.FEI, "g", "123")).apply { finishLoad(captcha) }

        // The background shows the foreground's width from (bg_width - img_width) * slider / 100.
        val sliding = solver("""{"challenge":"c","img":"${png(20)}","img_width":20,"bg":"${png(100)}","bg_width":100}""")
        // Each column x of png has blue value x, so the blue of the first pixel is the offset. At
        // slider 0 it is 0; at 50 it is (100 − 20) × 50 / 100 = 40. The width stays img_width, 20.
        fun window() = (sliding.findViewById<ImageView>(R.id.custom_captcha_background).drawable as BitmapDrawable).bitmap
            .let { listOf(it.width, Color.blue(it.getPixel(0, 0))) }
        assertEquals(listOf(20, 0), window())
        sliding.findViewById<Slider>(R.id.custom_captcha_slider).value = 50f
        assertEquals(listOf(20, 40), window())

        // Without bg, both slider and its hint are gone.
        val noBackground = solver("""{"challenge":"c","img":"${png(20)}","img_width":20}""")
        assertEquals(View.GONE, noBackground.visibility(R.id.custom_captcha_slider))
        assertEquals(View.GONE, noBackground.visibility(R.id.custom_captcha_slider_insight))

        // An error shows, and Done then returns nothing.
        val refused = solver("""{"error":"You have to wait a while before doing this again"}""")
        assertEquals("You have to wait a while before doing this again", refused.label(R.id.custom_captcha_insight_message))
        // The error JSON holds no challenge, so Done leaves the page open.
        refused.field(R.id.custom_captcha_input).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertFalse(refused.isFinishing)
    }
}
