/*
 * Builds and sends a new thread or a reply from a form page, and keeps the draft in
 * companion-object fields so it outlives any single instance of the page. onViewCreated resets
 * that draft when the target board or thread changes, then loads board metadata for limits and
 * flags and hands off to setupPage. setupPage fills each control from the draft and attaches
 * listeners that write edits back to it. Submitting runs startSubmitPost, then goes straight to
 * submitRequest when a pass token is valid, or opens a captcha page whose answer comes back
 * through onActionable. The multipart request runs through Async, and parseResponse either saves
 * the post and finishes the activity or shows the server's error in a dialog.
 */
package com.quamerel.fei.fragments.pages

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.data.store.getColorTheme
import com.quamerel.fei.common.database.savePostEntry
import com.quamerel.fei.common.helpers.Async
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.helpers.given
import com.quamerel.fei.common.helpers.getClient
import com.quamerel.fei.common.helpers.openWebPage
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.Actionable
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.records.BoardMetadata
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.common.records.getBoardMetadata
import com.quamerel.fei.common.settings.Settings
import com.quamerel.fei.common.settings.getSettings
import com.quamerel.fei.common.settings.getSubmissionSaveToPost
import com.quamerel.fei.common.settings.setSwitchController
import com.quamerel.fei.ui.pages.BasePage
import java.io.File
import java.net.SocketTimeoutException
import java.util.regex.Pattern
import kotlin.math.min
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Comment length limit used when no board metadata is found for the board.
 */
private const val DEFAULT_MAX_COMMENT_LENGTH = 2000

/**
 * The instance holds only the in-flight flag, the metadata and the limit; the draft itself lives
 * in the companion, so a new instance of the page can pick up where the last one stopped.
 */
class FourChanSubmissionPage : BasePage() {

    /**
     * Draft shared by every instance of the page. Text watchers write these fields and
     * getPublishRequest reads them, so a request sends whatever the watchers last stored, not what
     * the views hold at that moment.
     */
    companion object {
        var username: String? = null
        var options: String? = null
        var subject: String? = null
        private var comment: String? = null
        var attachment: File? = null
        var isSpoiler = false
        var flag = defaultFlag
        /**
         * Thread and board the current draft belongs to. onViewCreated compares them with the page
         * context to decide whether to keep the draft, and parseResponse clears both after a
         * successful post so the next open starts empty.
         */
        private var threadId: String? = null
        var boardId: String? = null
    }

    /**
     * Null when there is no board id or the lookup returns nothing; each use of it then takes the
     * permissive path, with attachment controls shown, the subject optional and the default length
     * limit.
     */
    var boardMetadata: BoardMetadata? = null
    /**
     * Set while a request is in flight. startSubmitPost returns early while it is set, so repeated
     * taps don't send duplicate posts, and both the success and failure paths clear it.
     */
    var isSubmittingPost = false

    /**
     * These pull ids from the success page: the digits after the first "thread/" and after the
     * first "#p" in the body.
     */
    private val responseThreadIdUrlPattern = Pattern.compile("thread/(\\d+)")
    private val responseCommentIdUrlPattern = Pattern.compile("#p(\\d+)")
    /**
     * One value drives four things: truncation of a restored draft, the input filter, the counter
     * text and the final length check in hasValidContent.
     */
    private var maxCommentLength = DEFAULT_MAX_COMMENT_LENGTH

    /**
     * The title is empty when there is no board. A new thread on board g reads "Post to /g/", and
     * a reply to thread 123 reads "Reply to " followed by "/g/123/" on a second line.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        var title = ""
        if (pageContext.boardId != null) {
            if (pageContext.threadId == null) {
                title = "Post to /" + pageContext.boardId + "/"
            } else if (pageContext.threadId != null) {
                title = "Reply to \n/" + pageContext.boardId + "/" + pageContext.threadId + "/"
            }
        }

        return BetterTextBuilder(activity).append(title)
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder = MenuBuilder(activity)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.submission, container, false)
    }

    /**
     * Order matters here: the draft reset and the metadata load must run before setupPage, because
     * setupPage reads the draft and maxCommentLength to fill and limit the fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity: BaseActivity = baseActivity ?: return

        // The draft is cleared when opening a new thread (threadId null), switching board, or
        // switching thread. Reopening the same reply keeps it; setupPage also drops the subject
        // for replies.
        if (pageContext.threadId == null || pageContext.threadId != threadId || pageContext.boardId == null || pageContext.boardId != boardId) {
            // Record the new target so that reopening this same reply later keeps the draft.
            boardId = pageContext.boardId
            threadId = pageContext.threadId
            subject = null
            isSpoiler = false
            flag = defaultFlag
            comment = null
            username = null
            options = null
            attachment = null
        }

        // Each new view starts idle, so the submit button works and shows its idle label.
        isSubmittingPost = false

        // boardId now equals the page context's board, since a board change resets the draft
        // above.
        boardMetadata = boardId?.let { getBoardMetadata(it) }
        maxCommentLength = boardMetadata?.maxCommentChars ?: DEFAULT_MAX_COMMENT_LENGTH

        // show terms of service dialog if required
        if (!getSettings(activity).isTermsOfServiceAccepted) {
            // The form is set up under the dialog either way; if the terms are not accepted, the
            // dialog's dismiss handler finishes the activity.
            showTermsOfServiceMessage()
        }

        setupPage(activity, view, getSettings(activity))
    }

    /**
     * This handles results from other pages. A captcha result carrying both a challenge and an
     * answer resumes the post that startSubmitPost deferred. needRefresh relabels the pass button.
     * The actionable is returned unchanged.
     */
    override fun onActionable(actionable: Actionable): Actionable {
        given(actionable.captchaChallenge, actionable.captchaAnswer)?.thenLet {
            challenge, response -> submitRequest(challenge, response)
        }

        if (actionable.needRefresh) {
            updateAuthenticateButton()
        }

        return actionable
    }

    /**
     * Because each setText runs before its watcher is added, restoring a field does not fire the
     * watcher. Every watcher after that keeps the companion draft in step with the view.
     */
    private fun setupPage(activity: BaseActivity, view: View, settings: Settings) {
        // update visibility of attachment button and switch
        var visibility = View.VISIBLE
        // Attachment controls are hidden only for replies on text-only boards. New threads always
        // keep them, because hasValidContent requires an attachment for a new thread.
        if (boardMetadata?.isTextCommentOnly == true && pageContext.threadId != null) {
            visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.submission_page_add_attachment_description).visibility = visibility
        view.findViewById<ImageView>(R.id.submission_page_add_attachment_button).visibility = visibility
        view.findViewById<TextView>(R.id.submission_page_add_attachment_button_divider).visibility = visibility
        view.findViewById<Switch>(R.id.submission_page_attachment_is_spoiler).visibility = visibility
        view.findViewById<TextView>(R.id.submission_page_attachment_is_spoiler_divider).visibility = visibility

        // add file picker button listeners
        view.findViewById<TextView>(R.id.submission_page_add_attachment_description).setOnClickListener {
            pickFile(activity, view)
        }

        view.findViewById<ImageView>(R.id.submission_page_add_attachment_button).setOnClickListener {
            pickFile(activity, view)
        }

        // Sets the label and icon to match the draft, which may still hold a file from a kept
        // reply.
        updateAddAttachmentSection()

        // set spoiler switch value
        view.findViewById<Switch>(R.id.submission_page_attachment_is_spoiler).isChecked = isSpoiler
        // The switch is read when tapped, so isSpoiler matches the state shown after each tap.
        view.findViewById<Switch>(R.id.submission_page_attachment_is_spoiler).setOnClickListener {
            isSpoiler = view.findViewById<Switch>(R.id.submission_page_attachment_is_spoiler).isChecked
        }

        // set up flag selection for boards that support flags
        given(boardMetadata?.boardId, boardMetadata?.supportedFlags)?.thenLet {
            boardId, supportedFlags ->

            view.findViewById<TextView>(R.id.submission_page_select_flag).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.submission_page_select_flag_divider).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.submission_page_select_flag).setOnClickListener {
                // The list starts with defaultFlag paired with an empty description, followed by
                // the board's flags sorted by code. The callback stores the chosen code and
                // refreshes the label.
                val adapter = FlagAdapter(
                    activity, boardId,
                    listOf(Pair(defaultFlag, "")) + supportedFlags.map { Pair(it.key, it.value) }.sortedBy { it.first },
                    flag) { flagCode: String ->
                    flag = flagCode

                    updateFlagSelectionMessage(view)

                    if (flag == defaultFlag) {
                        activity.showSnackBar("Flag set to default")
                    } else {
                        activity.showSnackBar("Flag set to $flag - ${boardMetadata?.supportedFlags?.get(flag)}")
                    }
                }

                showFlagListDialog(activity, adapter)
            }
        }

        // This runs whether or not the picker was wired. It hides the row when the board has an
        // empty flag map and otherwise shows the current choice.
        updateFlagSelectionMessage(view)

        // update username field
        if (username != null) {
            view.findViewById<EditText>(R.id.submission_page_name_field).setText(username)
        } else {
            val lastUsername = getLastUsername(activity)
            view.findViewById<EditText>(R.id.submission_page_name_field).setText(lastUsername)
            username = lastUsername
        }

        view.findViewById<EditText>(R.id.submission_page_name_field).addTextChangedListener(WrappedTextWatcher {
            username = it
        })

        // update options field
        if (options != null) view.findViewById<EditText>(R.id.submission_page_options_field).setText(options)
        view.findViewById<EditText>(R.id.submission_page_options_field).addTextChangedListener(WrappedTextWatcher {
            options = it
        })

        // add username button listener
        view.findViewById<ImageView>(R.id.submission_page_previous_name_button).setOnClickListener {
            chooseNewUsername(activity, view)
        }

        // hide/show thread subject field, update field
        if (pageContext.threadId != null) {
            subject = null
            view.findViewById<EditText>(R.id.submission_page_subject_field).visibility = View.GONE
        } else {
            if (subject != null) view.findViewById<EditText>(R.id.submission_page_subject_field).setText(subject)

            view.findViewById<EditText>(R.id.submission_page_subject_field).visibility = View.VISIBLE
            view.findViewById<EditText>(R.id.submission_page_subject_field).addTextChangedListener(WrappedTextWatcher {
                subject = it
            })
        }

        // insert attached reference comment if non-null and not yet in the kept draft
        if (pageContext.referenceId != null && comment?.lines()?.contains(">>" + pageContext.referenceId) != true) {
            comment = comment?.removeSuffix("\n")?.run {
                this + "\n>>" + pageContext.referenceId + "\n"
            } ?: ">>" + pageContext.referenceId + "\n"
        }

        // insert attached payload comment if non-null and not yet in the kept draft
        // Every payload line is greentext-quoted. For example, payload "a\nb" with no comment
        // becomes ">a\n>b\n".
        val quotedPayload = pageContext.payload?.replace("\n", "\n>")
        // The payload is skipped when the draft already contains the quoted payload followed by a
        // newline, which is the form this step writes.
        if (pageContext.payload != null && comment?.contains(">$quotedPayload\n") != true) {
            comment = comment?.removeSuffix("\n")?.run {
                "$this\n>$quotedPayload\n"
            } ?: ">$quotedPayload\n"
        }

        // truncate comment if necessary
        comment = comment?.substring(0, min(comment?.length ?: 0, maxCommentLength))

        // update comment field
        if (comment != null) view.findViewById<EditText>(R.id.submission_page_comment_field).setText(comment)
        // The filter stops typing past the limit, and the truncation above applies the same limit
        // to a restored draft. For example, a 2500-character draft with a 2000 limit keeps its
        // first 2000 characters.
        view.findViewById<EditText>(R.id.submission_page_comment_field).filters = arrayOf(InputFilter.LengthFilter(maxCommentLength))
        // Each keystroke updates both the draft and the counter, so the counter never lags behind
        // the field.
        view.findViewById<EditText>(R.id.submission_page_comment_field).addTextChangedListener(WrappedTextWatcher {
            comment = it
            updateCommentLengthCount()
        })
        // Sets the initial count so a restored draft's length shows before any typing.
        updateCommentLengthCount()

        // bring up comment field keyboard
        view.findViewById<EditText>(R.id.submission_page_comment_field).requestFocus()
        // Forces the soft keyboard up for the focused comment field as soon as the page opens.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT)

        // add submit button listener
        view.findViewById<TextView>(R.id.submission_page_submit_post).setOnClickListener {
            startSubmitPost(activity, view)
        }
        // Sets the idle label, which depends on whether this is a new thread or a reply.
        updateSubmitPostButton()

        // add authentication button listener
        view.findViewById<TextView>(R.id.submission_page_authenticate_four_chan_pass).setOnClickListener {
            // With a valid token, the tap offers to revoke it through a snackbar action. Without
            // one, it opens the authentication page.
            if (isAuthenticated(activity)) {
                activity.showSnackBar("Do you want to revoke 4chan Pass authentication?", "Revoke") {
                    getSettings(activity).removeFourChanAuthentication()
                    updateAuthenticateButton()
                }
            } else {
                openAuthenticationPage()
            }
        }
        updateAuthenticateButton()

        // set save to post switch value
        val switch = view.findViewById<Switch>(R.id.submission_page_save_to_posts)
        // Binds the switch to the save-to-post setting through the shared settings helper.
        setSwitchController(activity, switch, getSubmissionSaveToPost())
    }

    private fun openAuthenticationPage() {
        // The authentication page gets only the source; it needs no board or thread.
        val pageContext = PageContextBuilder(PageType.AUTHENTICATION, pageContext.source).build()
        baseActivity?.openActivity(pageContext)
    }

    private fun pickFile(activity: BaseActivity, view: View) {
        // One control does both jobs. With a file attached it offers removal; otherwise it opens
        // the image picker and stores whatever file comes back, null included.
        if (attachment != null) {
            activity.showSnackBar("Do you want to remove attachment?", "Remove") {
                attachment = null
                updateAddAttachmentSection()
            }
        } else {
            activity.pickImage { file: File? ->
                attachment = file
                updateAddAttachmentSection()
            }
        }
    }

    private fun updateAddAttachmentSection() {
        given(baseActivity, view)?.thenLet {
            activity, view ->

            val attachment = attachment
            // The local copy lets the null check smart-cast, which the mutable companion field
            // cannot do.
            if (attachment != null) {
                view.findViewById<TextView>(R.id.submission_page_add_attachment_description).text = attachment.name
                view.findViewById<ImageView>(R.id.submission_page_add_attachment_button).setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.ic_remove_circle_outline_black_24dp))
            } else {
                view.findViewById<TextView>(R.id.submission_page_add_attachment_description).text = "Add file attachment"
                view.findViewById<ImageView>(R.id.submission_page_add_attachment_button).setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.ic_add_circle_outline_black_24dp))
            }
        }
    }

    private fun chooseNewUsername(activity: BaseActivity, view: View) {
        // Entries with an empty name are dropped here, and blank records are then put first, so
        // the list always opens with entries that select the default name.
        val recentFourChanUsernames = getSettings(activity).lastUsedUsernames.filter {
            it.username != ""
        }

        val usernames = listOf(getUsernameRecord("")) + listOf(getUsernameRecord("")) + recentFourChanUsernames

        // The current name, or "" when none is set, is passed as the selection. Picking a name
        // only sets the name field, and the field's watcher updates the draft.
        val adapter = UsernameListAdapter(activity, usernames, username?: "") { it: String ->
            if (it.isBlank()) {
                activity.showSnackBar("Username set to default")
            } else {
                activity.showSnackBar("Username set to $it")
            }

            view.findViewById<EditText>(R.id.submission_page_name_field).setText(it)
        }

        activity.showUsernameListDialog(adapter)
    }

    private fun startSubmitPost(activity: BaseActivity, view: View) {
        // This ignores taps while a request is in flight.
        if (isSubmittingPost) return

        // Validation runs before any captcha or network work, so an invalid draft never reaches
        // the captcha page.
        val (status, message) = hasValidContent()
        if (!status) {
            activity.showSnackBar(message)
            return
        }

        // A valid pass token skips the captcha and posts with no challenge. Otherwise the captcha
        // page opens, and posting resumes in onActionable once its answer returns.
        if (isAuthenticated(activity)) submitRequest(null, null) else openCaptchaPage()
    }

    private fun submitRequest(captchaChallenge: String?, captchaAnswer: String?) {
        val activity = baseActivity ?: return

        // The name is captured before the request is built, so the name saved after success is the
        // one actually sent, even if the field changes while waiting.
        isSubmittingPost = true
        val usedUsername = username
        updateSubmitPostButton()

        // build form body from fields
        val submitRequest = getPublishRequest(activity, captchaChallenge, captchaAnswer)

        // The network call runs inside Async.run. Any response, including an HTTP error status,
        // goes to then, where parseResponse judges the body. A thrown exception goes to recover.
        Async.run {
            getClient().newCall(submitRequest).execute()
        }.then { response: Response ->
            // store used username
            if (usedUsername != null) saveLastUsername(activity, usedUsername)

            isSubmittingPost = false
            updateSubmitPostButton()

            // Passes the companion attachment as it stands when the response arrives; only its
            // file name is used, for the saved entry.
            parseResponse(activity, response, attachment)
        }.recover { exception: Exception ->
            showRecoveryMessage(activity, exception)
            isSubmittingPost = false
            updateSubmitPostButton()
        }.execute()
    }

    /**
     * A timeout gets its own message; every other exception gets the generic one.
     */
    private fun showRecoveryMessage(activity: BaseActivity, exception: Exception) {
        when(exception) {
            is SocketTimeoutException -> {
                DialogMessage(activity, "Connection timed out, unable to submit content").show()
            }

            else -> {
                DialogMessage(activity, "Something went wrong, unable to submit content").show()
            }
        }
    }

    /**
     * The form is built from the companion draft, not the views. Null or empty text fields are
     * left out rather than sent empty, and "resto" carries the thread id only when the draft
     * belongs to a thread.
     */
    private fun getPublishRequest(activity: BaseActivity, captchaChallenge: String?, captchaAnswer: String?): Request {
        val formBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        formBody.addFormDataPart("MAX_FILE_SIZE", (boardMetadata?.maxFileSize ?: 4194304).toString())
        formBody.addFormDataPart("mode", "regist")
        if (!threadId.isNullOrEmpty()) formBody.addFormDataPart("resto", threadId!!)
        if (!username.isNullOrEmpty()) formBody.addFormDataPart("name", username!!)
        if (!options.isNullOrEmpty()) formBody.addFormDataPart("email", options!!)
        if (!subject.isNullOrEmpty()) formBody.addFormDataPart("sub", subject!!)
        if (!comment.isNullOrEmpty()) formBody.addFormDataPart("com", comment!!)
        if (flag.isNotEmpty()) formBody.addFormDataPart("flag", flag)
        // Both captcha parts are added only when both are present. The pass path passes nulls, so
        // it sends neither.
        if (captchaAnswer != null && captchaChallenge != null) {
            formBody.addFormDataPart("t-response", captchaAnswer)
            formBody.addFormDataPart("t-challenge", captchaChallenge)
        }

        // The part's media type comes from the file extension through getMediaType; an unknown
        // extension gives a null type.
        if (attachment != null) formBody.addFormDataPart("upfile", attachment!!.name, RequestBody.create(getMediaType(attachment!!), attachment!!))
        // The spoiler part is sent only together with a file, even if the switch was left on after
        // the file was removed.
        if (isSpoiler && attachment != null) formBody.addFormDataPart("spoiler", "on")

        // The later post call replaces the empty body given to method, so the multipart form is
        // what gets sent. The URL uses the page context's board.
        val requestBuilder = Request.Builder()
            .url("https://sys.4chan.org/${pageContext.boardId}/post")
            .method("POST", RequestBody.create(null, ByteArray(0)))
            .post(formBody.build())

        // Pass cookies are added only when a token exists and is not expired, the same test that
        // skipped the captcha. They go out as two separate cookie headers.
        if (isAuthenticated(activity)) {
            getSettings(activity).fourChangeAuthenticationToken?.let { authenticationToken ->
                requestBuilder.addHeader("cookie", "pass_enabled=1")
                requestBuilder.addHeader("cookie", "pass_id=${authenticationToken}")
            }
        }

        return requestBuilder.build()
    }

    private fun parseResponse(activity: BaseActivity, response: Response, attachment: File?) {
        // Reading the body consumes it. A missing body ends handling without any message, although
        // the caller has already reset the submit button.
        val bodyString = response.body?.string() ?: return

        // Success is judged by the case-sensitive word "successful" in the page text once HTML is
        // stripped; the HTTP status is not checked.
        if (Html.fromHtml(bodyString).toString().contains("successful", ignoreCase = false)) {
            val threadId = getResponseThreadId(bodyString)
            // When the page has no "#p" id, the thread id stands in, so an entry for a new thread
            // uses the thread's own id as its comment id.
            val commentId = getResponseCommentId(bodyString) ?: threadId

            // save created thread in save posts list if requested
            if (getSettings(activity).shouldSavePosts()) {
                given(activity, pageContext.source, pageContext.boardId, threadId, commentId)?.thenLet {
                    activity, source, boardId, threadId, commentId ->
                    saveCard(activity, source, boardId, threadId, commentId, subject, comment, attachment?.name)
                }
            }

            // Clearing these makes the next onViewCreated see a mismatch and reset the draft, so a
            // posted comment is not offered again.
            FourChanSubmissionPage.threadId = null
            boardId = null
            // needRefresh tells the page that receives this result to reload.
            activity.finishWithActionable(ActionableBuilder().setMessage("Submission successful").setNeedRefresh(true).build())
        } else {
            // The message is taken only when ">Error: " appears exactly once. For example,
            // "...>Error: You are banned</span>..." gives "You are banned"; zero or several
            // matches leave it null.
            val errorOutput = bodyString.split(">Error: ")
            var errorMessage: String? = if (errorOutput.size == 2) errorOutput[1].split("</span>")[0] else null

            // decode encoded error message
            try {
                // This decodes HTML entities in the message. If decoding throws, the raw text is
                // kept, or an empty string when there was none.
                errorMessage = Html.fromHtml(errorMessage).toString()
            } catch (e: Exception) {
                errorMessage = errorMessage ?: ""
            }

            var suggestion: String? = null
            var actionLabel: String? = null
            var actionUrl: String? = null

            val trimmedErrorMessage = errorMessage!!.trim()
            // Messages mentioning banned, blocked or abuse, in any case, get a hint to switch
            // networks and a button that opens the ban status page.
            if (trimmedErrorMessage.contains("banned", ignoreCase = true)
                || trimmedErrorMessage.contains("blocked", ignoreCase = true)
                || trimmedErrorMessage.contains("abuse", ignoreCase = true)) {
                suggestion = "Suggestion: switching cellular or wifi network might fix the issue."
                actionLabel = "View Ban Status"
                actionUrl = "https://www.4channel.org/banned"
            }

            // The trimmed server text is wrapped in a fixed heading, and any suggestion is
            // appended after a blank line.
            errorMessage = "Submission failed with message:\n\n${trimmedErrorMessage}"

            if (suggestion != null) errorMessage += "\n\n$suggestion"

            // The action button is added only when both its label and its URL were set by the
            // check above.
            if (actionUrl == null || actionLabel == null) {
                DialogMessage(activity, errorMessage).show()
            } else {
                DialogMessage(activity, errorMessage).setPositiveCallback(actionLabel) {
                    openWebPage(activity, actionUrl)
                }.show()
            }
        }
    }

    /**
     * The flag row has three states. An empty flag map hides the whole row, defaultFlag shows the
     * "Choose Flag" prompt without an image, and any other code shows its image and a "code -
     * description" label.
     */
    private fun updateFlagSelectionMessage(view: View) {
        if (boardMetadata?.supportedFlags?.isEmpty() == true) {
            view.findViewById<ImageView>(R.id.submission_page_select_flag_image)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.submission_page_select_flag)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.submission_page_select_flag_divider)?.visibility = View.GONE
            return
        }

        if (flag == defaultFlag) {
            view.findViewById<ImageView>(R.id.submission_page_select_flag_image)?.visibility = View.GONE
            view.findViewById<TextView>(R.id.submission_page_select_flag)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.submission_page_select_flag_divider)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.submission_page_select_flag)?.text = "Choose Flag"
            return
        }

        // This branch runs only when the chosen code has a description in the metadata. The image
        // URL uses the stored boardId and the lower-cased code.
        given(baseActivity, boardMetadata?.supportedFlags?.get(flag), view.findViewById<ImageView>(R.id.submission_page_select_flag_image))?.thenLet {
            activity, flagDescription, imageView ->

            Glide.with(activity).load("https://s.4cdn.org/image/flags/$boardId/${flag.toLowerCase()}.gif").into(imageView)
            view.findViewById<TextView>(R.id.submission_page_select_flag)?.text = "$flag - $flagDescription"
            view.findViewById<ImageView>(R.id.submission_page_select_flag_image)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.submission_page_select_flag)?.visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.submission_page_select_flag_divider)?.visibility = View.VISIBLE
        }
    }

    /**
     * The label and colour depend on two things: whether a request is in flight, and whether this
     * is a new thread or a reply.
     */
    private fun updateSubmitPostButton() {
        val activity = baseActivity ?: return

        if (isSubmittingPost) {
            view?.findViewById<TextView?>(R.id.submission_page_submit_post)?.setTextColor(getColorTheme().secondaryText)
            view?.findViewById<TextView?>(R.id.submission_page_submit_post)?.text = if (pageContext.threadId == null) "Submitting thread..." else "Submitting comment..."
        } else {
            view?.findViewById<TextView?>(R.id.submission_page_submit_post)?.setTextColor(getColorTheme().primaryText)
            view?.findViewById<TextView?>(R.id.submission_page_submit_post)?.text = if (pageContext.threadId == null) "Submit thread" else "Submit comment"
        }
    }

    /**
     * Accepting stores the acceptance. The dismiss callback finishes the activity with an empty
     * actionable unless acceptance has been stored.
     */
    private fun showTermsOfServiceMessage() {
        val activity = baseActivity ?: return

        DialogMessage(activity, "You will not upload, post, discuss, request, or link to anything that violates local or United State law.\n" +
                "\n" +
                "You will immediately cease and not continue to access the app if you are under the age of 18.\n" +
                "\n" +
                "You will not post or request personal information.\n" +
                "\n" +
                "You will comply with any additional rules set by any third party service providers used by this app.")
            .setTitle("Terms of Service")
            .setPositiveCallback("ACCEPT") {
                getSettings(activity).acceptTermsOfService()
            }
            .setNegativeCallback("DECLINE") {
                // do nothing
            }
            .setOnDismissCallback {
                if (!getSettings(activity).isTermsOfServiceAccepted) {
                    activity.finishWithActionable(ActionableBuilder().build())
                }
            }
            .show()
    }

    /**
     * The captcha page gets the same board and thread as this page; its answer comes back through
     * onActionable.
     */
    private fun openCaptchaPage() {
        val activity = baseActivity ?: return

        val pageContext = PageContextBuilder(PageType.CUSTOM_CAPTCHA, pageContext.source).apply {
            pageContext.threadId?.let { setThreadId(it) }
            pageContext.boardId?.let { setBoardId(it) }
        }.build()

        activity.openActivity(pageContext)
    }

    /**
     * The counter reads the field's text, so it matches what the user sees even before the watcher
     * has stored it.
     */
    private fun updateCommentLengthCount() {
        val view = view ?: return
        val commentCount = view.findViewById<EditText>(R.id.submission_page_comment_field).text.toString().length
        view.findViewById<TextView>(R.id.submission_page_comment_size).text = "Comment Length: $commentCount/$maxCommentLength"
    }

    /**
     * Returns false with a message for the first rule that fails, checked against the draft. New
     * threads need an attachment, a subject where the board requires one, and a non-blank subject
     * or comment. Replies need an attachment or a non-blank comment. For example, a reply with no
     * file and a comment of two spaces fails with the attachment-or-comment message.
     */
    private fun hasValidContent(): Pair<Boolean, String> {
        if (pageContext.boardId == null) {
            return Pair(false, "Something went wrong with the app, unable to process submission.")
        }

        if (pageContext.threadId == null) {
            // is new thread

            // check if there is an attachment
            if (attachment == null) {
                return Pair(false, "Attachment is required for creating a new thread.")
            }

            // if subject is required, check if non-empty
            if (boardMetadata?.isSubjectRequired == true && (subject == null || subject!!.isBlank())) {
                return Pair(false, "Subject is required for creating a new thread.")
            }

            // if there is no subject, check if comment is non-empty
            if ((subject == null || subject!!.isBlank()) && (comment == null || comment!!.isBlank())) {
                return Pair(false, "Either subject or comment is required for creating a new thread.")
            }
        } else {
            // is comment
            // check if there is an attachment or comment
            if (attachment == null && (comment == null || comment!!.isBlank())) {
                return Pair(false, "Either attachment or comment is required for creating a new comment.")
            }
        }

        // This catches a draft that is still longer than the limit. The input filter and the
        // truncation in setupPage normally prevent that.
        if ((comment?.length ?: 0) > maxCommentLength) {
            return Pair(false, "Comment exceeded maximum allowed length.")
        }

        return Pair(true, "")
    }

    /**
     * This inflates the list layout, attaches the adapter, shows the dialog and then hands the
     * dialog to the adapter. Any exception is swallowed, so no dialog appears.
     */
    private fun BaseActivity.showUsernameListDialog(usernameListAdapter: UsernameListAdapter) {
        val activity = this

        try {
            val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogLayout = layoutInflater.inflate(R.layout.username_list, null)

            // populate list view
            dialogLayout.findViewById<RecyclerView>(R.id.username_list).adapter = usernameListAdapter
            dialogLayout.findViewById<RecyclerView>(R.id.username_list).layoutManager = LinearLayoutManager(activity)

            val dialog = AlertDialog.Builder(activity)
                .setView(dialogLayout)
                .show()

            usernameListAdapter.setDialog(dialog)
        } catch (_: Exception) {
            // do nothing
        }
    }


    /**
     * Same pattern as the name dialog, but it uses the flag_list layout, which holds its list
     * under the id username_list.
     */
    fun showFlagListDialog(activity: BaseActivity, flagListAdapter: FlagAdapter) {
        try {
            val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogLayout = layoutInflater.inflate(R.layout.flag_list, null)

            // populate list view
            dialogLayout.findViewById<RecyclerView>(R.id.username_list).adapter = flagListAdapter
            dialogLayout.findViewById<RecyclerView>(R.id.username_list).layoutManager = LinearLayoutManager(activity)

            val dialog = AlertDialog.Builder(activity)
                .setView(dialogLayout)
                .show()

            flagListAdapter.setDialog(dialog)
        } catch (_: Exception) {
            // do nothing
        }
    }

    /**
     * The extension is lower-cased before the lookup, so "PNG" and "png" give the same type. A
     * file with an unknown extension or no extension gets null.
     */
    private fun getMediaType(file: File): MediaType? {
        return file.extension.toLowerCase().let {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(it)
        }?.toMediaTypeOrNull()
    }

    /**
     * Only the first match counts, so the earliest "thread/<digits>" anywhere in the page wins.
     */
    private fun getResponseThreadId(bodyString: String): String? {
        val matcher = responseThreadIdUrlPattern.matcher(bodyString)

        if (matcher.find()) {
            return matcher.group(1)
        }

        return null
    }

    /**
     * Returns the digits of the first "#p<digits>" in the body, or null when there is none.
     */
    private fun getResponseCommentId(bodyString: String): String? {
        val matcher = responseCommentIdUrlPattern.matcher(bodyString)

        if (matcher.find()) {
            return matcher.group(1)
        }

        return null
    }

    /**
     * Stores the entry with the current time, then notifies the activity of the new post.
     */
    private fun saveCard(activity: BaseActivity, source: Source, boardId: String, threadId: String, commentId: String,
                         subject: String?, comment: String?, attachmentFileName: String?) {
        savePostEntry(source.toString(), boardId, threadId, commentId, System.currentTimeMillis(), subject,
                      comment, attachmentFileName, null, true, 0, 0, null)

        activity.notifyNewPost()
    }

    /**
     * The names are kept newest first by saveLastUsername, so index 0 is the last name used; an
     * empty list gives "".
     */
    private fun getLastUsername(activity: BaseActivity): String {
        val recentFourChanUsernames = getSettings(activity).lastUsedUsernames

        return if (recentFourChanUsernames.isEmpty()) "" else recentFourChanUsernames[0].username
    }

    /**
     * The callback receives the whole current text on every change, not just the changed range;
     * null text is ignored.
     */
    private class WrappedTextWatcher(val callback: (String) -> Unit) : TextWatcher {
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            if (text == null) return
            callback.invoke(text.toString())
        }

        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    }

    /**
     * The used name moves to the front, older copies of it and blank entries are dropped, and the
     * list is capped at 25. For example, [y, "", x] after posting as x becomes [x, y].
     */
    private fun saveLastUsername(activity: BaseActivity, username: String) {
        // save username
        val recentFourChanUsernames = getSettings(activity).lastUsedUsernames
        val usedUsername = getUsernameRecord(username)
        val filteredRecentFourChanUsernames = recentFourChanUsernames.filter { it.username != username && it.username != "" }
        getSettings(activity).setLastUsernames((listOf(usedUsername) + filteredRecentFourChanUsernames).take(25))
    }

    /**
     * Does nothing when the page has no activity or view; otherwise the label reflects the current
     * token state.
     */
    private fun updateAuthenticateButton() {
        given(baseActivity, view)?.thenLet {
            activity, view -> view.findViewById<TextView>(R.id.submission_page_authenticate_four_chan_pass).text = if (isAuthenticated(activity))
                "Revoke 4chan Pass authentication" else "Authenticate 4chan Pass"
        }
    }

    /**
     * Authenticated means there is a stored token that the settings do not mark as expired. The
     * captcha skip, the request cookies and the button label all use this same test.
     */
    private fun isAuthenticated(activity: BaseActivity): Boolean {
        return getSettings(activity).let {
            it.fourChangeAuthenticationToken != null && !it.isFourChanAuthenticationExpired
        }
    }
}
