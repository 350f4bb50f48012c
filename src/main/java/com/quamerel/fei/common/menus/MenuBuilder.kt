package com.quamerel.fei.common.menus

import android.view.Menu
import com.quamerel.fei.activities.BaseActivity

/**
 * The options a page offers in the activity's menu; each runs its action when chosen.
 */
class MenuBuilder(val activity: BaseActivity) {
    private val options = mutableListOf<Pair<String, () -> Unit>>()

    fun addRsaKeyPairOption(action: () -> Unit) = addOption("Add RSA Key Pair", action)

    fun addCopyRawResponseOption(action: () -> Unit) = addOption("Copy Raw Response", action)

    private fun addOption(title: String, action: () -> Unit) = apply { options.add(Pair(title, action)) }

    /**
     * Each option's id is its place in the menu.
     */
    fun build(menu: Menu) = options.forEachIndexed { index, (title, action) ->
        menu.add(Menu.NONE, index, index, title).setOnMenuItemClickListener {
            action()
            true
        }
    }
}
