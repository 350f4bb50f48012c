package com.quamerel.fei.ui.list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.quamerel.fei.R
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.ui.list.shared.Icon

/**
 * A tappable row: its text, a description under it when there is one, and an icon at its end.
 */
class ActionableTextListItem(
    val text: BetterTextBuilder,
    var description: BetterTextBuilder? = null,
    val endIcon: Icon? = null,
    val isSelectable: Boolean = false,
    val onClick: (ActionableTextListItem) -> Unit,
) : ListItem(R.layout.list_item_actionable_text) {
    override fun bind(view: View) {
        val textView = view.findViewById<TextView>(R.id.list_item_text)
        val descriptionView = view.findViewById<TextView>(R.id.list_item_description)
        val endIconView = view.findViewById<ImageView>(R.id.list_item_end_icon)

        textView.text = text.build()
        descriptionView.text = description?.build()
        descriptionView.visibility = if (description == null) View.GONE else View.VISIBLE
        endIcon?.let { endIconView.setImageResource(it.drawableRes) }
        endIconView.visibility = if (endIcon == null) View.GONE else View.VISIBLE

        // Selectable texts take the taps on them, so they run the same click as the row.
        for (it in listOf(view, textView, descriptionView)) it.setOnClickListener { onClick(this) }
        textView.setTextIsSelectable(isSelectable)
        descriptionView.setTextIsSelectable(isSelectable)
    }
}
