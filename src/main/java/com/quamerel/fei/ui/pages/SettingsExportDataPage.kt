/*
 * Lets the user pick which kinds of app data to export and writes the result as a file in the
 * public Downloads directory. onPageReady keeps one boolean per data kind as local variables,
 * captured both by the checkbox callbacks and by the export action. The export therefore reads
 * whatever the boxes hold at the moment it is tapped. exportFile names the file by the current
 * time, writes the text and reports success or failure in a snackbar.
 */
package com.quamerel.fei.ui.pages

import android.os.Environment
import android.util.Log
import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.BetterTextBuilder
import com.quamerel.fei.common.helpers.showSnackBar
import com.quamerel.fei.common.menus.MenuBuilder
import com.quamerel.fei.ui.list.ActionableTextListItem
import com.quamerel.fei.ui.list.CheckBoxSettingListItem
import com.quamerel.fei.ui.list.HeaderListItem
import java.io.File
import java.io.FileOutputStream

class SettingsExportDataPage : ListPage() {
    override fun getFragmentName(activity: BaseActivity): BetterTextBuilder {
        return BetterTextBuilder(activity).append("Export Data")
    }

    override fun getMenuOptions(activity: BaseActivity): MenuBuilder {
        return MenuBuilder(activity)
    }

    override fun onPageReady(activity: BaseActivity) {
        // These locals are shared by closures: each checkbox callback writes one, and the export
        // click reads all five, so they live as long as the items do. Each starts true to match
        // its checkbox's initial isChecked.
        var shouldExportHistory = true
        var shouldExportBookmarks = true
        var shouldExportPosts = true
        var shouldExportFeedConfig = true
        var shouldExportFeedFilters = true

        adapter.setItems(listOf(
            ActionableTextListItem(
                text = BetterTextBuilder(activity).append("Export Data"),
                description = BetterTextBuilder(activity).append("Export all selected data to a file on device."),
                onClick = {
                    exportFile("content-${shouldExportHistory}-${shouldExportBookmarks}-${shouldExportPosts}-${shouldExportFeedConfig}-${shouldExportFeedFilters}")
                }
            ),
            HeaderListItem(BetterTextBuilder(activity).append("Select Data to Export")),
            CheckBoxSettingListItem(
                isChecked = shouldExportHistory,
                text = BetterTextBuilder(activity).append("History"),
                onCheckChanged = { shouldExportHistory = it },
            ),
            CheckBoxSettingListItem(
                isChecked = shouldExportBookmarks,
                text = BetterTextBuilder(activity).append("Bookmarks"),
                onCheckChanged = { shouldExportBookmarks = it },
            ),
            CheckBoxSettingListItem(
                isChecked = shouldExportPosts,
                text = BetterTextBuilder(activity).append("Posts & Replies"),
                onCheckChanged = { shouldExportPosts = it },
            ),
            CheckBoxSettingListItem(
                isChecked = shouldExportFeedConfig,
                text = BetterTextBuilder(activity).append("Feed Config"),
                onCheckChanged = { shouldExportFeedConfig = it },
            ),
            CheckBoxSettingListItem(
                isChecked = shouldExportFeedFilters,
                text = BetterTextBuilder(activity).append("Feed Filters"),
                onCheckChanged = { shouldExportFeedFilters = it },
            ),
        ))
    }

    private fun exportFile(content: String) {
        // Milliseconds since the epoch keep names distinct unless two exports land in the same
        // millisecond, in which case the later file replaces the earlier.
        val now = System.currentTimeMillis()
        val filename = "readchan-data-$now.json"

        // Any exception, such as a missing directory or denied write, is printed and told to the
        // user in a snackbar.
        try {
            Log.d("EXPORRRRRT", "Exporting data to $filename //")

            // With no activity attached the block is skipped: no file is written and no snackbar
            // is shown.
            baseActivity?.let { activity ->
                val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                val file = File(path, filename)

                // FileOutputStream replaces any existing file with the same name.
                // Kotlin's toByteArray encodes as UTF-8; use closes the stream even when write throws.
                FileOutputStream(file).use { stream -> stream.write(content.toByteArray()) }

                // Reached only after the write returned, so the message gives the full path of a
                // written file.
                activity.showSnackBar("Exported data to ${file.path}")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If the exception has no message, the template inserts the word null.
            baseActivity?.showSnackBar("Unable to export data: ${e.message}")
        }
    }
}
