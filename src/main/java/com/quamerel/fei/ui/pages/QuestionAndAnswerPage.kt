/*
 * Shows a fixed list of help questions, each with an answer that starts hidden and appears when
 * the question is tapped. onPageReady hands the whole list to the inherited adapter in one call,
 * building each entry through getItem. getItem keeps the answer string only in the click closure,
 * not on the item. The item's description field is the only state: null means collapsed, non-null
 * means expanded, and each tap flips it and asks the item to redraw.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem

class QuestionAndAnswerPage : ListPage() {
    /**
     * Title for the page, built fresh from the activity on each call.
     */
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Questions and Answers")
    }

    /**
     * An empty MenuBuilder, so this page adds no menu entries of its own.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    /**
     * The items are created without a description, so every answer begins collapsed.
     */
    override fun onPageReady(activity: BaseActivity) {
        adapter.setItems(listOf(
            getItem(
                activity, "Captcha does not show up",
                "Cloudflare may take time to resolve; either wait a few minutes or refresh the captcha page multiple times."
            ),
            getItem(
                activity, "Unable to submit posts",
                "Check your ban status here https://www.4chan.org/banned and see if you can address the ban.\n\n" +
                        "A number of ISPs, IP ranges, and countries are disallowed from posting due to repeated abuse. These blocks are often temporary and don't always affect the entire site. Please note that posting from proxies or VPNs is not allowed.\n\n" +
                        "Please send me a feedback via email, feedback@app.example, if you don't think this is the case. In the meanwhile, try switching between wifi and cellular."
            ),
            getItem(
                activity, "Unable to load boards on the home page",
                "4chan sometime will block you if you make too many requests at once. Each board loaded on the home page will make one request to 4chan.\n\n" +
                        "Please have try to have as few boards loaded on the home page as possible. You can try to switch between wifi and cellular."
            ),
            getItem(
                activity, "App taking too long to start",
                "If you are storing too many files in the save location, it might take a long time for the app to preprocess them and start the app.\n\n" +
                        "Try moving some of the files off of the device."
            ),
            getItem(
                activity, "Are other chan sites going to be supported?",
                "No, it takes too much effort for it. This is primarily due to design decisions made back in 2017 and they make supported other chan sites prohibitively expensive."
            ),
            getItem(
                activity, "Does the app support LaTeX?",
                "Not right now, I couldn't find a good library to render LaTeX inside of a text view. If you know one, feel free to message me about it at, feedback@app.example."
            ),
            getItem(
                activity, "Is the app still under development?",
                "Yes, as at August 2023. You can still suggest new features by sending me a feedback via email, feedback@app.example."
            ),
        ))
    }

    /**
     * Expanding builds a new BetterTextBuilder from the captured string on every tap rather than
     * reusing an earlier one.
     */
    private fun getItem(activity: BaseActivity, textString: String, descriptionString: String): ActionableTextListItem {
        return ActionableTextListItem(
            text = BetterTextBuilder(activity).append(textString),
            // Tapping the question toggles its answer
            onClick = { item ->
                item.description?.let {
                    // The let block ends in an assignment, so it yields Unit rather than null, and
                    // the elvis branch below runs only when description was already null.
                    item.description = null
                } ?: run {
                    item.description = BetterTextBuilder(activity).append(descriptionString)
                }
                item.notifyItemChange()
            },
            isSelectable = true,
        )
    }
}
