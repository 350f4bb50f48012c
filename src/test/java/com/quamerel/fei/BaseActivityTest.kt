/*
 * Checks that a launcher start lands on the Data settings list, that tapping its first row opens
 * the export page from the FEI source, and that a result handed back to the activity shows its
 * message in a snack bar.
 */
package com.quamerel.fei

import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.ActionableBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {
    @Test
    fun launcherShowsDataSettingsAndExportDataOpensItsPage() {
        // A null page context starts the activity as the launcher does.
        val activity = startPage(null)

        assertEquals("Data", activity.title.toString())
        assertEquals(listOf("Export Data", "Import Data"), activity.rows().map { it.text(R.id.list_item_text) })
        assertEquals("Export selected to file on device.", activity.rows()[0].text(R.id.list_item_description))

        activity.rows()[0].performClick()
        // openedPage reads the intent the activity last started for a result.
        val (pageContext, _) = activity.openedPage()
        assertEquals(PageType.SETTINGS_EXPORT_DATA, pageContext.type)
        assertEquals(Source.FEI, pageContext.source)
    }

    @Test
    fun returnedActionableReachesThePageAndItsMessageShows() {
        val activity = startPage(null)
        activity.rows()[0].performClick()

        // The result is delivered against the intent that opened the export page, as Android would
        // return it.
        activity.returnActionable(activity.openedPage().second, ActionableBuilder().setMessage("Exported").build())

        assertEquals("Exported", activity.snackBar())
    }
}
