/*
 * Robolectric tests for composing a post on the submission page, plus helpers that the send tests
 * share. The helpers open a submission page with the terms already accepted, reset the draft, read
 * and click views, and answer the image picker with a 64-byte file. The tests cover the terms
 * dialog, choosing an earlier name, adding and removing an attachment, the comment counter and
 * save switch, refusals of incomplete posts, keeping the draft per thread, per-board hidden fields
 * and flags, and the quoting of a reference and payload. The draft is held on
 * FourChanSubmissionPage itself rather than on one page, so each test clears it first.
 */
package com.quamerel.fei

import android.app.AlertDialog
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContext
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.getSubmissionSaveToPost
import com.quamerel.fei.fragments.pages.FourChanSubmissionPage
import com.quamerel.fei.fragments.pages.getUsernameRecord
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun startSubmission(boardId: String, threadId: String?, referenceId: String? = null, payload: String? = null): BaseActivity {
    // Accepting the terms first keeps their dialog from showing, so callers start on the form;
    // tests of the dialog itself call startPage directly instead.
    getSettings(RuntimeEnvironment.getApplication()).acceptTermsOfService()
    return startPage(PageContext(PageType.SUBMISSION, Source.FEI, boardId, threadId, referenceId, payload))
}

/** The draft outlives its pages: a new board makes the next page start a new one. */
fun clearDraft() {
    // Runs before every test in both submission test classes, since the draft outlives each
    // activity.
    FourChanSubmissionPage.boardId = null
}

fun BaseActivity.field(id: Int): EditText = findViewById(id)

fun BaseActivity.label(id: Int) = findViewById<TextView>(id).text.toString()

/**
 * Idles after the click so that work the click posted to the main looper has run before the caller
 * asserts.
 */
fun BaseActivity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

/** Answers the image request with a picture file, as a gallery app would. */
fun BaseActivity.pickImage(): File {
    // Holds the bytes 0 to 63; the send tests expect the server to receive this file as cat.png
    // with 64 bytes.
    val picture = File(RuntimeEnvironment.getApplication().filesDir, "cat.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
    tap(R.id.submission_page_add_attachment_button)
    // The tap must have started an activity for a result; reusing its intent in receiveResult
    // routes the answer back to that same request.
    val request = shadowOf(this).nextStartedActivityForResult.intent
    assertEquals("image/*", request.type)
    shadowOf(this).receiveResult(request, android.app.Activity.RESULT_OK, android.content.Intent().setData(Uri.fromFile(picture)))
    idle()
    return picture
}

@RunWith(RobolectricTestRunner::class)
class SubmissionComposeTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun newDraft() = clearDraft()

    /**
     * Both the username dialog and the flag dialog are read through this RecyclerView id.
     */
    private fun dialogRows() = dialog().findViewById<RecyclerView>(R.id.username_list).rows()

    @Test
    fun composingANewThread() {
        // These are the stored earlier names; the first one fills the name field when the page
        // opens.
        getSettings(context).setLastUsernames(listOf(getUsernameRecord("moot"), getUsernameRecord("anon")))
        val activity = startPage(PageContext(PageType.SUBMISSION, Source.FEI, "g"))
        assertEquals("Post to /g/", activity.title.toString())

        // This test does not use startSubmission, so the terms of service dialog is showing;
        // accepting it stores the choice and leaves the page open.
        assertEquals("Terms of Service", shadowOf(dialog()).title.toString())
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(getSettings(context).isTermsOfServiceAccepted)
        assertFalse(activity.isFinishing)

        assertEquals("moot", activity.field(R.id.submission_page_name_field).text.toString())
        activity.tap(R.id.submission_page_previous_name_button)
        // The list has four rows, with the stored names after two Default rows. Index 3 is
        // therefore anon, and choosing it fills the field and closes the dialog.
        assertEquals(listOf("Default", "Default", "moot", "anon"), dialogRows().map { (it as TextView).text.toString() })
        dialogRows()[3].performClick()
        assertEquals("anon", activity.field(R.id.submission_page_name_field).text.toString())
        assertFalse(dialog().isShowing)

        val picture = activity.pickImage()
        assertEquals("cat.png", activity.label(R.id.submission_page_add_attachment_description))
        // The picked file is copied into the cache folder under its own name, byte for byte.
        assertEquals(picture.readBytes().toList(), File(context.cacheDir, "cat.png").readBytes().toList())
        val button = activity.findViewById<ImageView>(R.id.submission_page_add_attachment_button)
        assertEquals(R.drawable.ic_remove_circle_outline_black_24dp, shadowOf(button.drawable).createdFromResId)
        // Once a file is attached, the same button removes it, but only after the snackbar's
        // action confirms the removal.
        activity.tap(R.id.submission_page_add_attachment_button)
        assertEquals("Do you want to remove attachment?", activity.snackBar())
        activity.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        assertEquals("Add file attachment", activity.label(R.id.submission_page_add_attachment_description))
        assertEquals(R.drawable.ic_add_circle_outline_black_24dp, shadowOf(button.drawable).createdFromResId)

        activity.field(R.id.submission_page_comment_field).setText("hello")
        // The counter shows the characters typed against a limit of 2000; hello gives five.
        assertEquals("Comment Length: 5/2000", activity.label(R.id.submission_page_comment_size))

        val saveToPosts = activity.findViewById<Switch>(R.id.submission_page_save_to_posts)
        assertTrue(saveToPosts.isChecked)
        // The switch is on by default. Unchecking it is stored, so both the submission setting and
        // shouldSavePosts read false.
        saveToPosts.performClick()
        assertFalse(getSubmissionSaveToPost().get(context))
        assertFalse(getSettings(context).shouldSavePosts())
    }

    @Test
    fun decliningTheTermsClosesThePage() {
        val activity = startPage(PageContext(PageType.SUBMISSION, Source.FEI, "g"))
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(getSettings(context).isTermsOfServiceAccepted)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun incompletePostsAreRefused() {
        // Taps submit and returns the snackbar text that the refusal shows.
        fun refusal(activity: BaseActivity) = activity.tap(R.id.submission_page_submit_post).let { activity.snackBar() }

        // The cases, in order, are: a new thread on g with no file; a new thread on qst with a
        // file but no subject, which that board requires; a new thread on g with a file but
        // neither subject nor comment; and an empty reply.
        assertEquals("Attachment is required for creating a new thread.", refusal(startSubmission("g", null)))
        assertEquals("Subject is required for creating a new thread.", refusal(startSubmission("qst", null).apply { pickImage() }))
        assertEquals("Either subject or comment is required for creating a new thread.", refusal(startSubmission("g", null).apply { pickImage() }))
        assertEquals("Either attachment or comment is required for creating a new comment.", refusal(startSubmission("g", "123")))
        // A freshly opened reply page has started no activity for a result before any tap.
        assertEquals(null, shadowOf(startSubmission("g", "123")).nextStartedActivityForResult)
    }

    @Test
    fun theDraftIsKeptForTheSameThreadOnly() {
        val first = startSubmission("g", "123")
        first.field(R.id.submission_page_comment_field).setText("draft")
        // Tapping flips the spoiler switch, so the draft holds a value other than the default.
        first.tap(R.id.submission_page_attachment_is_spoiler)

        // For the same board and thread, the draft text and the spoiler choice come back on the
        // new page.
        val again = startSubmission("g", "123")
        assertEquals("draft", again.field(R.id.submission_page_comment_field).text.toString())
        assertTrue(again.findViewById<Switch>(R.id.submission_page_attachment_is_spoiler).isChecked)

        // A different thread on the same board starts a fresh draft.
        val other = startSubmission("g", "456")
        assertEquals("", other.field(R.id.submission_page_comment_field).text.toString())
        assertFalse(other.findViewById<Switch>(R.id.submission_page_attachment_is_spoiler).isChecked)
    }

    @Test
    fun boardRules() {
        // On news a reply is text only, so the attachment, spoiler, subject and flag views are all
        // gone. A new thread there still offers an attachment.
        val textOnlyReply = startSubmission("news", "123")
        assertEquals("Reply to \n/news/123/", textOnlyReply.title.toString())
        for (id in listOf(R.id.submission_page_add_attachment_description, R.id.submission_page_add_attachment_button,
            R.id.submission_page_attachment_is_spoiler, R.id.submission_page_subject_field, R.id.submission_page_select_flag)) {
            assertEquals(View.GONE, textOnlyReply.findViewById<View>(id).visibility)
        }
        assertEquals(View.VISIBLE, startSubmission("news", null).findViewById<View>(R.id.submission_page_add_attachment_button).visibility)

        // pol offers a flag list whose first row is Default; picking row 1 sets the label and
        // confirms the choice in a snackbar.
        val flags = startSubmission("pol", null)
        assertEquals("Choose Flag", flags.label(R.id.submission_page_select_flag))
        flags.tap(R.id.submission_page_select_flag)
        assertEquals("Default", dialogRows()[0].text(R.id.list_row_text))
        assertEquals("AC - Anarcho-Capitalist", dialogRows()[1].text(R.id.list_row_text))
        dialogRows()[1].performClick()
        idle()
        assertEquals("AC - Anarcho-Capitalist", flags.label(R.id.submission_page_select_flag))
        assertEquals("Flag set to AC - Anarcho-Capitalist", flags.snackBar())
    }

    @Test
    fun referenceAndPayloadAreQuoted() {
        val activity = startSubmission("g", "123", "456", "a\nb")
        // The reference becomes a >> link on its own line, and every payload line is prefixed with
        // > and ends with a newline.
        assertEquals(">>456\n>a\n>b\n", activity.field(R.id.submission_page_comment_field).text.toString())
    }
}
