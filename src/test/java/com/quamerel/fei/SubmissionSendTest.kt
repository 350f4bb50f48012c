package com.quamerel.fei

import android.app.AlertDialog
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.getSubmissionSaveToPost
import com.quamerel.fei.fragments.pages.getUsernameRecord
import com.quamerel.fei.stubs.SysServerStandIn
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SubmissionSendTest {
    private val context = RuntimeEnvironment.getApplication()
    private var server: SysServerStandIn? = null

    @Before
    fun newDraft() = clearDraft()

    /**
     * start returns the same instance, so it is returned and remembered in one step.
     */
    private fun startServer(server: SysServerStandIn) = server.start().also { this.server = it }

    @After
    fun stopServer() {
        server?.shutdown()
    }

    /** Submits, solves the captcha page it opens as a user does, and hands that page's result back. */
    private fun BaseActivity.submitWithCaptcha(answer: String = "answer"): BaseActivity {
        tap(R.id.submission_page_submit_post)
        val (captchaPage, intent) = openedPage()
        // The captcha page must be for board g and for this page's thread, so this helper only
        // fits submissions to g.
        assertEquals(PageContext(PageType.CUSTOM_CAPTCHA, Source.FEI, "g", page().pageContext.threadId), captchaPage)
        val captcha = startPage(captchaPage)
        // The challenge value given here is what the server later receives as t-challenge.
        captcha.finishLoad("""{"challenge":"challenge","img":"${png(20)}","img_width":20,"bg":"${png(100)}","bg_width":100}""")
        // The done action on the input submits the answer, and that is what makes the captcha page
        // finish with a result.
        captcha.field(R.id.custom_captcha_input).apply { setText(answer) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // Hands the captcha page's result code and intent back under the intent that opened it, as
        // the system would when the page returns.
        shadowOf(this).receiveResult(intent, shadowOf(captcha).resultCode, shadowOf(captcha).resultIntent)
        idle()
        return captcha
    }

    /**
     * The submission page's result carries an Actionable under BaseActivity.ACTIONABLE.
     */
    private fun BaseActivity.result() = shadowOf(this).resultIntent.getSerializableExtra(BaseActivity.ACTIONABLE) as Actionable

    /** board, thread, post, comment and file name of each saved post. */
    private fun savedPosts() = SQLiteDatabase.openDatabase(context.getDatabasePath("fei.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        db.rawQuery("SELECT source, board_id, thread_id, post_id, comment, attachment_file_name FROM posts", null).use { rows ->
            generateSequence { if (rows.moveToNext()) (0 until 6).map { rows.getString(it) } else null }.toList()
        }
    }

    @Test
    fun replyIsPostedWithTheCaptchaAnswerAndSaved() {
        val server = startServer(SysServerStandIn())
        val thread = server.addThread("g")
        getSettings(context).setLastUsernames(listOf(getUsernameRecord("old")))
        val activity = startSubmission("g", "$thread")
        activity.field(R.id.submission_page_name_field).setText("moot")
        activity.field(R.id.submission_page_comment_field).setText("hello")

        val captcha = activity.submitWithCaptcha()
        assertEquals("Captcha", captcha.title.toString())
        assertNotNull(captcha.findViewById<ImageView>(R.id.custom_captcha_foreground).drawable)
        assertTrue(captcha.isFinishing)
        waitFor { activity.isFinishing }

        val post = server.posts.last()
        // The maps must be exactly equal, so any extra or missing form field fails; for this reply
        // no subject or file field is sent.
        val fields = mapOf("MAX_FILE_SIZE" to "4194304", "mode" to "regist", "resto" to "$thread", "name" to "moot",
            "com" to "hello", "t-response" to "answer", "t-challenge" to "challenge")
        assertEquals(fields, post.fields)
        assertEquals(Actionable("Submission successful", true, null, null), activity.result())
        // There is one saved row: source, board, thread, the new post number, the comment, and
        // null because no file was attached.
        assertEquals(listOf(listOf("FEI", "g", "$thread", "${post.postId}", "hello", null)), savedPosts())
        // The name just used is placed ahead of the stored one.
        assertEquals(listOf("moot", "old"), getSettings(context).lastUsedUsernames.map { it.username })
        // Exactly one broadcast was sent, and it is limited to the app's own package.
        assertEquals(BaseActivity.ACTION_NEW_POST, shadowOf(context).broadcastIntents.single().action)
        assertEquals(context.packageName, shadowOf(context).broadcastIntents.single().`package`)
    }

    @Test
    fun newThreadIsSavedUnderItsNewNumber() {
        val server = startServer(SysServerStandIn())
        val activity = startSubmission("g", null)
        activity.field(R.id.submission_page_subject_field).setText("Subject")
        activity.pickImage()
        activity.tap(R.id.submission_page_attachment_is_spoiler)

        activity.submitWithCaptcha()
        waitFor { activity.isFinishing }

        val post = server.posts.last()
        assertEquals(post.postId, post.threadId)
        // The file field arrives as its name and byte count, 64 from pickImage, and spoiler is
        // sent as on.
        assertEquals(listOf("Subject", "cat.png:64", "on"), listOf("sub", "upfile", "spoiler").map { post.fields[it] })
        // The comment column is null because no comment was typed.
        assertEquals(listOf(listOf("FEI", "g", "${post.postId}", "${post.postId}", null, "cat.png")), savedPosts())
    }

    @Test
    fun aPassPostsWithoutCaptchaAndCanBeRevoked() {
        val server = startServer(SysServerStandIn(passTokens = setOf("PASSTOKEN")))
        val thread = server.addThread("g")
        val settings = getSettings(context)
        // With 1 as the second value the page still offers to authenticate; with Long.MAX_VALUE,
        // below, it offers to revoke.
        settings.setFourChanAuthentication("PASSTOKEN", 1)
        assertEquals("Authenticate 4chan Pass", startSubmission("g", "$thread").label(R.id.submission_page_authenticate_four_chan_pass))

        settings.setFourChanAuthentication("PASSTOKEN", Long.MAX_VALUE)
        // Saving is switched off, so the posts table stays empty after the post.
        getSubmissionSaveToPost().set(context, false)
        val activity = startSubmission("g", "$thread")
        assertEquals("Revoke 4chan Pass authentication", activity.label(R.id.submission_page_authenticate_four_chan_pass))
        activity.field(R.id.submission_page_comment_field).setText("with pass")
        activity.tap(R.id.submission_page_submit_post)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        waitFor { activity.isFinishing }

        assertEquals("with pass", server.posts.last().fields["com"])
        assertFalse("t-response" in server.posts.last().fields)
        assertEquals(emptyList<List<String>>(), savedPosts())

        val revoking = startSubmission("g", "$thread")
        // Revoking asks through a snackbar and clears the stored token only when the snackbar's
        // action is tapped.
        revoking.tap(R.id.submission_page_authenticate_four_chan_pass)
        assertEquals("Do you want to revoke 4chan Pass authentication?", revoking.snackBar())
        revoking.tap(com.google.android.material.R.id.snackbar_action)
        assertNull(settings.fourChangeAuthenticationToken)
        assertEquals("Authenticate 4chan Pass", revoking.label(R.id.submission_page_authenticate_four_chan_pass))
    }

    @Test
    fun theServersRefusalsAndFailuresAreShown() {
        // Here g allows only ten characters in a comment, and the name spammer is banned.
        val server = startServer(SysServerStandIn(commentLimits = mapOf("g" to 10), bannedNames = setOf("spammer")))
        val thread = server.addThread("g")

        fun failure(threadId: Long, name: String, comment: String, answer: String = "answer"): String {
            // Counts the dialogs before submitting, so the wait below ends on the new error dialog
            // and not on an earlier one.
            val shown = ShadowDialog.getShownDialogs().size
            val activity = startSubmission("g", "$threadId")
            activity.field(R.id.submission_page_name_field).setText(name)
            activity.field(R.id.submission_page_comment_field).setText(comment)
            activity.submitWithCaptcha(answer)
            waitFor { ShadowDialog.getShownDialogs().size > shown }
            // After a refusal the page stays open, and its submit button shows its reply label
            // again.
            assertEquals("Submit comment", activity.label(R.id.submission_page_submit_post))
            assertFalse(activity.isFinishing)
            return dialogMessage()
        }
        val failed = "Submission failed with message:\n\n"

        assertEquals(failed + "You forgot to solve the CAPTCHA.", failure(thread, "", "hi", answer = ""))
        assertEquals(failed + "Thread specified does not exist.", failure(thread + 100, "", "hi"))
        assertEquals(failed + "Comment too long.", failure(thread, "", "a comment over ten"))
        // A plain refusal has no text on its positive button, so no further action is offered.
        assertEquals(null, dialog().getButton(AlertDialog.BUTTON_POSITIVE).text.takeIf { it.isNotEmpty() })

        assertEquals(failed + "You are banned! ;_;\n\nSuggestion: switching cellular or wifi network might fix the issue.",
            failure(thread, "spammer", "hi"))
        // The ban reply adds a positive button that sends a view intent for the ban status page.
        assertEquals("View Ban Status", dialog().getButton(AlertDialog.BUTTON_POSITIVE).text)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val banPage = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, banPage.action)
        assertEquals("https://www.4channel.org/banned", banPage.dataString)

        // A server that takes the connection and never answers, then none at all.
        server.shutdown()
        ServerSocket(443, 50, InetAddress.getByName("127.0.0.1")).use {
            assertEquals("Connection timed out, unable to submit content", failure(thread, "", "hi"))
        }
        assertEquals("Something went wrong, unable to submit content", failure(thread, "", "hi"))
    }

    @Test
    fun passSignInIsRefused() {
        startServer(SysServerStandIn())
        val submission = startSubmission("g", null)
        // With no pass stored, this button opens the authentication page.
        submission.tap(R.id.submission_page_authenticate_four_chan_pass)
        val (signInPage, _) = submission.openedPage()
        assertEquals(PageType.AUTHENTICATION, signInPage.type)

        val signIn = startPage(signInPage)
        signIn.field(R.id.authentication_token).setText("ABCDEFGHIJ")
        signIn.field(R.id.authentication_pin).setText("123456")
        signIn.tap(R.id.authentication_submit)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }

        assertEquals("Incorrect Token or PIN.", dialogMessage())
        assertNull(getSettings(context).fourChangeAuthenticationToken)
        assertFalse(signIn.isFinishing)
    }
}
