/*
 * Offers two data actions in a list: export opens the export settings page through the hosting
 * activity, and import is wired to its own handler. Both handlers are passed as method references,
 * so the adapter calls them with the item that was tapped.
 */
package com.quamerel.fei.ui.pages

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.common.records.PageContextBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem

class SettingsDataPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Data")
    }

    /**
     * An empty MenuBuilder, so no extra menu entries.
     */
    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        adapter.setItems(listOf(
            ActionableTextListItem(
                text = BetterTextBuilder(activity).append("Export Data"),
                description = BetterTextBuilder(activity).append("Export selected to file on device."),
                onClick = ::exportData,
            ),
            ActionableTextListItem(
                text = BetterTextBuilder(activity).append("Import Data"),
                description = BetterTextBuilder(activity).append("Import app data by selecting a file from device."),
                onClick = ::importData,
            ),
        ))
    }

    /**
     * The tapped item is not used; navigation goes through baseActivity, so nothing happens when
     * the page has no activity attached.
     */
    fun exportData(item: ActionableTextListItem) {
        baseActivity?.openPage(
            PageContextBuilder(PageType.SETTINGS_EXPORT_DATA, Source.FEI).build()
        )
    }

    fun importData(item: ActionableTextListItem) {
    }
}
