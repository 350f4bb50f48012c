/*
 * A check box row that keeps its own checked state in isChecked, so a rebound row shows the user's
 * last choice, and reports each change through onCheckChanged.
 */
package com.quamerel.fei.ui.list

import android.view.View
import android.widget.CheckBox
import com.quamerel.fei.R
import com.quamerel.fei.common.helpers.BetterTextBuilder

class CheckBoxSettingListItem(
    var isChecked: Boolean,
    val text: BetterTextBuilder,
    val onCheckChanged: (Boolean) -> Unit,
) : ListItem(R.layout.list_item_checkbox_setting) {
    override fun bind(view: View) {
        val checkBox = view as CheckBox
        // The listener is cleared first, because otherwise setting isChecked on a recycled view
        // would fire the callback of the row that view last showed.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.text = text.build()
        checkBox.isChecked = isChecked
        checkBox.setOnCheckedChangeListener { _, checked ->
            isChecked = checked
            onCheckChanged(checked)
        }
    }
}
