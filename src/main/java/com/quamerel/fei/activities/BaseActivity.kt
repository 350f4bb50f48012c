/*
 * Hosts one page fragment per activity instance and routes navigation and results between pages.
 * onCreate first sets up the key pair store, the post database and the colour theme, then adds the
 * page chosen by the intent's PageContext and titles the activity from it. A page opens another
 * through openPage, which starts a fresh BaseActivity for a result. The child ends with
 * finishWithActionable, and onActivityResult hands that Actionable to the current page and shows
 * any message the page returns. Image picking keeps a one-shot callback between pickImage and
 * onActivityResult.
 */
package com.quamerel.fei.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.quamerel.fei.R
import com.quamerel.fei.common.data.store.initColorTheme
import com.quamerel.fei.common.data.store.initRsaKeyPairStore
import com.quamerel.fei.common.database.initPostDatabase
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.fragments.pages.FourChanSubmissionPage
import com.quamerel.fei.ui.pages.AuthenticationPage
import com.quamerel.fei.ui.pages.BasePage
import com.quamerel.fei.ui.pages.CustomCaptchaPage
import com.quamerel.fei.ui.pages.QuestionAndAnswerPage
import com.quamerel.fei.ui.pages.RsaKeyPairsPage
import com.quamerel.fei.ui.pages.SettingsDataPage
import com.quamerel.fei.ui.pages.SettingsExportDataPage
import com.quamerel.fei.ui.pages.TestCaptchaPage
import java.io.File
import kotlinx.coroutines.runBlocking

/**
 * The app's one activity: it shows the page of the PageContext in its intent, or the data
 * settings page when started without one. Pages open each other by starting it again.
 */
class BaseActivity : AppCompatActivity() {
    /**
     * PAGE_CONTEXT and ACTIONABLE are keys for intent extras, and PAGE_CONTEXT is also the key for
     * the page fragment's arguments. The two request codes let onActivityResult tell a returned
     * page from a picked image.
     */
    companion object {
        const val PAGE_CONTEXT = "com.quamerel.fei.PAGE_CONTEXT"
        const val ACTIONABLE = "com.quamerel.fei.ACTIONABLE"
        const val ACTION_NEW_POST = "com.quamerel.fei.action.NEW_POST"
        private const val REQUEST_PAGE = 1
        private const val REQUEST_IMAGE = 2
    }

    /**
     * Set by pickImage and cleared once the image result arrives, so a callback runs at most once.
     * It is a plain field, so a recreated activity starts with it null.
     */
    private var onImagePicked: ((File?) -> Unit)? = null

    /**
     * Looked up on each read, so it is null until onCreate has added the page. After recreation it
     * finds the fragment the manager restored.
     */
    private val page: BasePage?
        get() = supportFragmentManager.findFragmentById(R.id.page_container) as? BasePage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // What the pages read is ready before a page shows.
        runBlocking { initRsaKeyPairStore(this@BaseActivity) }
        // This runs on every creation; initPostDatabase returns early when this application's
        // database is already open.
        initPostDatabase(this)
        initColorTheme(this)

        setContentView(R.layout.activity_base)

        // Only on a fresh start: after recreation the fragment manager restores the page itself,
        // and adding it again would stack a second page in the container.
        if (savedInstanceState == null) {
            val pageContext = intent.getSerializableExtra(PAGE_CONTEXT) as? PageContext
                ?: PageContextBuilder(PageType.SETTINGS_DATA, Source.FEI).build()
            // The PageContext is stored in the fragment's arguments under PAGE_CONTEXT, and the
            // fragment manager keeps those arguments across recreation.
            val page = createPage(pageContext.type).apply { arguments = bundleOf(PAGE_CONTEXT to pageContext) }
            // commitNow adds the fragment synchronously, so the page getter on the next line
            // already finds it when setting the title.
            supportFragmentManager.beginTransaction().add(R.id.page_container, page).commitNow()
        }
        page?.let { title = it.getFragmentName(this).build() }
    }

    /**
     * The when is exhaustive over PageType, so a new page type does not compile until it gets a
     * case here.
     */
    private fun createPage(type: PageType): BasePage = when (type) {
        PageType.SETTINGS_DATA -> SettingsDataPage()
        PageType.SETTINGS_EXPORT_DATA -> SettingsExportDataPage()
        PageType.QUESTION_AND_ANSWER -> QuestionAndAnswerPage()
        PageType.RSA_KEY_PAIRS -> RsaKeyPairsPage()
        PageType.CUSTOM_CAPTCHA -> CustomCaptchaPage()
        PageType.TEST_CAPTCHA -> TestCaptchaPage()
        PageType.SUBMISSION -> FourChanSubmissionPage()
        PageType.AUTHENTICATION -> AuthenticationPage()
    }

    /**
     * The current page adds its own options. With no page, the menu is left as the superclass
     * builds it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        page?.getMenuOptions(this)?.build(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every page opens in a new BaseActivity on top of this one. REQUEST_PAGE marks the result, so
     * onActivityResult passes it to this activity's page.
     */
    fun openPage(pageContext: PageContext) {
        startActivityForResult(Intent(this, BaseActivity::class.java).putExtra(PAGE_CONTEXT, pageContext), REQUEST_PAGE)
    }

    /**
     * Delegates to openPage, so it also returns a result to this activity.
     */
    fun openActivity(pageContext: PageContext) = openPage(pageContext)

    /**
     * The opener's onActivityResult reads this Actionable under ACTIONABLE.
     */
    fun finishWithActionable(actionable: Actionable) {
        setResult(RESULT_OK, Intent().putExtra(ACTIONABLE, actionable))
        finish()
    }

    /**
     * Asks for an image; the callback gets a copy of it in the cache folder, or null when none was
     * chosen.
     */
    fun pickImage(callback: (File?) -> Unit) {
        // A second call before the result arrives replaces the earlier callback, and that earlier
        // callback then never runs.
        onImagePicked = callback
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
    }

    fun notifyNewPost() {
        // setPackage limits delivery to receivers in this app.
        sendBroadcast(Intent(ACTION_NEW_POST).setPackage(packageName))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An image result always invokes the callback, passing null when nothing came back, and
        // then clears it.
        if (requestCode == REQUEST_IMAGE) {
            onImagePicked?.invoke(data?.data?.let { copyToCache(it) })
            onImagePicked = null
            return
        }

        // Any other result that carries no Actionable is ignored, for example a child closed with
        // back.
        val actionable = data?.getSerializableExtra(ACTIONABLE) as? Actionable ?: return
        // The page may answer with an Actionable of its own; its message, if any, is shown as a
        // snackbar.
        page?.onActionable(actionable)?.message?.let { showSnackBar(it) }
    }

    /**
     * The name comes from the provider's display name, or else from the uri's last path segment.
     * With neither name, or with no stream, the result is null.
     */
    private fun copyToCache(uri: Uri): File? {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: return null
        val input = contentResolver.openInputStream(uri) ?: return null

        // File(name).name keeps only the last path component, so a name like a/b.png is written as
        // b.png inside cacheDir. An existing file with that name is overwritten.
        return File(cacheDir, File(name).name).also { file ->
            input.use { file.outputStream().use { output -> it.copyTo(output) } }
        }
    }
}
