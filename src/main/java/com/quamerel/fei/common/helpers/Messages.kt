/*
 * Two ways to tell the user something: snackbars on a BaseActivity's content view, and
 * AlertDialogs set up through a chained builder. DialogMessage keeps its title, buttons and
 * dismiss callback in fields, and show builds and displays the dialog from them in one step.
 * Setters called after show therefore have no effect on the dialog already shown.
 */
package com.quamerel.fei.common.helpers

import android.app.AlertDialog
import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.quamerel.fei.activities.BaseActivity

/**
 * Forwards to the extension below, with no action button.
 */
fun showSnackBar(activity: BaseActivity, message: String) = activity.showSnackBar(message)

/**
 * Shows the message at the bottom of the page, with a button that runs the action when a label
 * and an action are given.
 */
fun BaseActivity.showSnackBar(message: String, actionLabel: String? = null, action: (() -> Unit)? = null) {
    // android.R.id.content is the activity's root content view, so the snackbar appears over
    // whichever page is shown.
    val snackBar = Snackbar.make(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG)
    // The button is added only when both the label and the action are non-null; if only one is
    // given, it is dropped.
    safeLet(actionLabel, action) { label, callback -> snackBar.setAction(label) { callback() } }
    snackBar.show()
}

/**
 * A message in a dialog, with optional title, buttons and dismiss callback.
 */
class DialogMessage(private val context: Context, private val message: String) {
    private var title: String? = null
    private var positiveCallback: Pair<String, () -> Unit>? = null
    private var negativeCallback: Pair<String, () -> Unit>? = null
    private var onDismissCallback: (() -> Unit)? = null

    fun setTitle(title: String) = apply { this.title = title }

    fun setPositiveCallback(label: String, callback: () -> Unit) = apply { positiveCallback = Pair(label, callback) }

    fun setNegativeCallback(label: String, callback: () -> Unit) = apply { negativeCallback = Pair(label, callback) }

    fun setOnDismissCallback(callback: () -> Unit) = apply { onDismissCallback = callback }

    /**
     * Buttons are added only for the callbacks that were set. The dismiss listener also runs after
     * a button tap, because the tap closes the dialog.
     */
    fun show(): AlertDialog = AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .apply {
            positiveCallback?.let { (label, callback) -> setPositiveButton(label) { _, _ -> callback() } }
            negativeCallback?.let { (label, callback) -> setNegativeButton(label) { _, _ -> callback() } }
        }
        .setOnDismissListener { onDismissCallback?.invoke() }
        .show()
}
