package com.quamerel.fei

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.ui.pages.BasePage
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts BaseActivity as Android does: with the page context in its intent, or from the launcher. */
fun startPage(pageContext: PageContext?): BaseActivity {
    forgetEarlierSnackBars()
    val intent = Intent(RuntimeEnvironment.getApplication(), BaseActivity::class.java)
    if (pageContext == null) intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
    else intent.putExtra(BaseActivity.PAGE_CONTEXT, pageContext)
    return Robolectric.buildActivity(BaseActivity::class.java, intent).setup().get().also { idle() }
}

/**
 * Material keeps the snack bar on show in a static manager, and the main looper's queue is reset
 * between tests, so one left by an earlier page would never time out and let a new one show.
 */
private fun forgetEarlierSnackBars() {
    Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
        .apply { isAccessible = true }.set(null, null)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds: work on background threads posts back to it. */
fun waitFor(condition: () -> Boolean) {
    val end = System.nanoTime() + 60_000_000_000
    while (!condition()) {
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(20)
        idle()
    }
}

fun BaseActivity.page() = supportFragmentManager.findFragmentById(R.id.page_container) as BasePage

fun BaseActivity.rows() = (page().requireView() as RecyclerView).rows()

fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 5000)
    return (0 until childCount).map { getChildAt(it) }
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** The snack bar shown on this page; one shown earlier elsewhere first takes its time to leave. */
fun BaseActivity.snackBar(): String? =
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)).let { findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }

/** The options menu as the action bar built it; the bar rebuilds it on the next frame. */
fun BaseActivity.menuTitles(): List<String> =
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)).let { shadowOf(this).optionsMenu }.let { menu -> (0 until menu.size()).map { menu.getItem(it).title.toString() } }

fun BaseActivity.chooseMenu(title: String) {
    shadowOf(this).optionsMenu.performIdentifierAction(menuTitles().indexOf(title), 0)
    idle()
}

fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

fun dialogMessage() = shadowOf(dialog()).message.toString()

/** The page context of the page this activity opened last, and that page's intent. */
fun BaseActivity.openedPage(): Pair<PageContext, Intent> = shadowOf(this).nextStartedActivityForResult.intent.let {
    Pair(it.getSerializableExtra(BaseActivity.PAGE_CONTEXT) as PageContext, it)
}

/** Hands an actionable back to this activity as the result of the page it opened. */
fun BaseActivity.returnActionable(opened: Intent, actionable: Actionable) {
    shadowOf(this).receiveResult(opened, android.app.Activity.RESULT_OK, Intent().putExtra(BaseActivity.ACTIONABLE, actionable))
    idle()
}

fun BaseActivity.webView() = findViewById<WebView>(R.id.web_view)

/** Plays the WebView's page: the load finishes and the page hands over its text. */
fun BaseActivity.finishLoad(pageText: String) {
    val page = shadowOf(webView())
    page.webViewClient.onPageFinished(webView(), page.lastLoadedUrl)
    page.lastEvaluatedJavascriptCallback.onReceiveValue(JSONObject.quote(pageText))
    idle()
}

/** A base64 PNG, 2 pixels high, whose column x has the colour x. */
fun png(width: Int): String {
    val image = BufferedImage(width, 2, BufferedImage.TYPE_INT_RGB)
    for (x in 0 until width) for (y in 0..1) image.setRGB(x, y, x)
    return Base64.getEncoder().encodeToString(ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray())
}
