/*
 * Supplies the rows of pick-one dialogs. A shared adapter shows each item, bolds the one whose
 * value equals the current selection, and on a tap passes that value to onSelect and dismisses the
 * dialog given through setDialog. Subclasses decide only an item's value and how its row is
 * filled, one for usernames and one for a board's flags. The dialog has to be handed over with
 * setDialog after it is created; until then, a tap still selects but closes nothing.
 */
package com.quamerel.fei.fragments.pages

import android.app.AlertDialog
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.quamerel.fei.R
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.settings.UsernameRecord

/**
 * The flag code that stands for no flag.
 */
const val defaultFlag = ""

/**
 * Wraps a name in the record type that the recent usernames list stores.
 */
fun getUsernameRecord(username: String) = UsernameRecord(username)

/**
 * A list shown in a dialog: each row shows a value, the selected one in bold; a tap hands the
 * row's value to onSelect and closes the dialog.
 */
abstract class DialogListAdapter<T>(
    @LayoutRes private val rowLayout: Int,
    private val items: List<T>,
    private val selectedValue: String,
    private val onSelect: (String) -> Unit,
) : RecyclerView.Adapter<DialogListAdapter.ViewHolder>() {
    // Kept only so the dialog can be closed after a pick.
    private var dialog: AlertDialog? = null

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    fun setDialog(dialog: AlertDialog) {
        this.dialog = dialog
    }

    abstract fun getValue(item: T): String

    abstract fun bind(view: View, item: T)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(rowLayout, parent, false))

    // Bold or normal is set on every bind, because a recycled row keeps the typeface of the item
    // it showed before.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val value = getValue(items[position])
        // The subclass fills the row first. The typeface is then applied to its list_row_text
        // view, so every row layout needs that view.
        bind(holder.itemView, items[position])
        holder.itemView.findViewById<TextView>(R.id.list_row_text)
            .setTypeface(null, if (value == selectedValue) Typeface.BOLD else Typeface.NORMAL)
        holder.itemView.setOnClickListener {
            onSelect(value)
            dialog?.dismiss()
        }
    }
}

class UsernameListAdapter(
    activity: BaseActivity,
    records: List<UsernameRecord>,
    selectedUsername: String,
    onSelect: (String) -> Unit,
) : DialogListAdapter<UsernameRecord>(R.layout.username_list_item, records, selectedUsername, onSelect) {
    override fun getValue(item: UsernameRecord) = item.username

    override fun bind(view: View, item: UsernameRecord) {
        // A blank username is shown as Default, but the value passed on is still the username
        // itself.
        view.findViewById<TextView>(R.id.list_row_text).text = item.username.ifBlank { "Default" }
    }
}

/**
 * Rows of flag code and description, each with the board's image for that flag.
 */
class FlagAdapter(
    private val activity: BaseActivity,
    private val boardId: String,
    flags: List<Pair<String, String>>,
    selectedFlag: String,
    onSelect: (String) -> Unit,
) : DialogListAdapter<Pair<String, String>>(R.layout.flag_list_item, flags, selectedFlag, onSelect) {
    /**
     * The flag code is the value compared with selectedFlag and handed to onSelect.
     */
    override fun getValue(item: Pair<String, String>) = item.first

    override fun bind(view: View, item: Pair<String, String>) {
        val (code, description) = item
        val imageView = view.findViewById<ImageView>(R.id.flag_list_item_image)

        // Default-flag rows hide the image with INVISIBLE rather than GONE, so the image keeps its
        // space and their text lines up with flagged rows.
        if (code == defaultFlag) {
            imageView.visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.list_row_text).text = "Default"
        } else {
            // Set visible again because a recycled row may have been a default-flag row.
            imageView.visibility = View.VISIBLE
            // The image path is built from the board and the lowercased code; for example, board
            // pol with code AC loads pol/ac.gif.
            Glide.with(activity).load("https://s.4cdn.org/image/flags/$boardId/${code.lowercase()}.gif").into(imageView)
            view.findViewById<TextView>(R.id.list_row_text).text = "$code - $description"
        }
    }
}
