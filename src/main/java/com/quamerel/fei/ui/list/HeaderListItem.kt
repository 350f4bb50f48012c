/*
 * A header row, whose inflated view is itself the TextView that gets the built text.
 */
package com.quamerel.fei.ui.list

import android.view.View
import android.widget.TextView
import com.quamerel.fei.R
import com.quamerel.fei.common.helpers.BetterTextBuilder

class HeaderListItem(val text: BetterTextBuilder) : ListItem(R.layout.list_item_header) {
    override fun bind(view: View) {
        (view as TextView).text = text.build()
    }
}
