/*
 * Shows a token and PIN form and posts both to the auth endpoint when it is submitted. On success
 * it stores the pass_id cookie and finishes with a message that asks the opener to refresh. On
 * failure it shows the server's reply, or a fixed message when the call itself fails.
 */
package com.quamerel.fei.ui.pages

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.Async
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.DialogMessage
import com.quamerel.fei.common.helpers.getClient
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.ActionableBuilder
import com.quamerel.fei.common.settings.getSettings
import okhttp3.Cookie
import okhttp3.FormBody
import okhttp3.Request

/**
 * Signs in with a 4chan Pass token and PIN. The server answers a valid pass with the pass_id
 * cookie, which is kept in Settings until it expires.
 */
class AuthenticationPage : BasePage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Authenticate 4chan Pass")
    }

    /**
     * This page has no menu entries.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder = MenuBuilder(activity)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.page_authentication, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a BaseActivity the submit button gets no listener, so taps do nothing.
        val activity = baseActivity ?: return
        // Both fields are read when the button is tapped, not when the view is built, so the
        // values are the ones typed last.
        view.findViewById<View>(R.id.authentication_submit).setOnClickListener {
            authenticate(
                activity,
                view.findViewById<EditText>(R.id.authentication_token).text.toString(),
                view.findViewById<EditText>(R.id.authentication_pin).text.toString(),
            )
        }
    }

    private fun authenticate(activity: BaseActivity, token: String, pin: String) {
        // long_login is always sent as yes, and the token goes in the id field.
        val request = Request.Builder()
            .url("https://sys.4chan.org/auth")
            .post(FormBody.Builder().add("act", "do_login").add("id", token).add("pin", pin).add("long_login", "yes").build())
            .build()

        Async.run {
            // The response is read fully inside use, which closes it, so both cookies and body are
            // taken before the next step. A missing body becomes an empty string.
            getClient().newCall(request).execute().use { response ->
                Pair(Cookie.parseAll(request.url, response.headers), response.body?.string() ?: "")
            }
        }.then { (cookies, body) ->
            val passCookie = cookies.firstOrNull { it.name == "pass_id" }
            if (passCookie != null) {
                // expiresAt is OkHttp's expiry in epoch milliseconds.
                getSettings(activity).setFourChanAuthentication(passCookie.value, passCookie.expiresAt)
                activity.finishWithActionable(
                    ActionableBuilder().setMessage("4chan Pass authenticated").setNeedRefresh(true).build()
                )
            } else {
                // Without the cookie, the body is taken as the server's HTML explanation. Its tags
                // are stripped and it is trimmed for the dialog.
                DialogMessage(activity, Html.fromHtml(body).toString().trim()).show()
            }
        }.recover {
            // This fixed message stands in for the server's text when the request or its handling
            // fails.
            DialogMessage(activity, "Something went wrong, unable to authenticate").show()
        }.execute()
    }
}
