/*
 * Launches BaseActivity under Robolectric, optionally on a page chosen by system properties, and
 * prints its title, its menu titles and the text of every visible view. It also prints the latest
 * dialog's text when one is showing. SysServerStandIn runs for the whole start and is shut down in
 * finally.
 */
package com.quamerel.fei

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.stubs.SysServerStandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Not a test: starts the app under Robolectric, its host here, and prints its screen.
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dpage=RSA_KEY_PAIRS] [-Dboard=g] [-Dthread=123]
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class AppStart {
    @Test
    fun start() {
        val server = SysServerStandIn().start()
        try {
            val page = System.getProperty("page")
            // With no page property the activity starts as from the launcher. Otherwise
            // PageType.valueOf needs an exact enum name and throws on anything else.
            val intent = if (page == null) {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            } else {
                Intent().putExtra(BaseActivity.PAGE_CONTEXT, PageContextBuilder(PageType.valueOf(page), Source.FEI).apply {
                    // board and thread are each optional and are set only when given.
                    System.getProperty("board")?.let { setBoardId(it) }
                    System.getProperty("thread")?.let { setThreadId(it) }
                }.build())
            }.setClass(RuntimeEnvironment.getApplication(), BaseActivity::class.java)

            // setup drives the activity to resumed, and the idle call that follows runs work
            // posted to the main looper during start.
            val activity = Robolectric.buildActivity(BaseActivity::class.java, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idle()

            println("Title: ${activity.title}")
            val menu = shadowOf(activity).optionsMenu
            // With no options menu the range is empty, so the line prints "Menu: " with nothing
            // after it.
            println("Menu: " + (0 until (menu?.size() ?: 0)).joinToString(", ") { menu!!.getItem(it).title!! })
            printTexts(activity.window.decorView)
            // Only a dialog still showing is printed.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { printTexts(it.window!!.decorView) }
        } finally {
            server.shutdown()
        }
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
