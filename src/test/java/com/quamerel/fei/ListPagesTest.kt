/*
 * Checks two list pages through their rendered rows. On the export page, unticking boxes and
 * tapping the first row writes a single file to Downloads with the matching flags, and a snack bar
 * gives its path. On the questions page, a tap toggles only that row's answer.
 */
package com.quamerel.fei

import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import com.quamerel.fei.common.records.PageContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ListPagesTest {
    @Test
    fun exportWritesTheSelectionIntoDownloads() {
        val activity = startPage(PageContext(PageType.SETTINGS_EXPORT_DATA, Source.FEI))
        assertEquals("Export Data", activity.title.toString())
        // Row 0 is the export action and row 1 is the header, so the check boxes start at row 2.
        assertEquals("Select Data to Export", (activity.rows()[1] as TextView).text.toString())
        val boxes = activity.rows().drop(2).map { it as CheckBox }
        // All five boxes start checked.
        assertEquals(listOf(true, true, true, true, true), boxes.map { it.isChecked })

        boxes[0].performClick()
        // Unticking the first and third boxes gives the flags false, true, false, true, true in
        // the file.
        boxes[2].performClick()
        activity.rows()[0].performClick()
        // Idling lets the export's posted work finish before the file is read.
        idle()

        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        // single fails unless exactly one file was written.
        val file = downloads.listFiles()!!.single()
        // The file name is readchan-data-, then digits, then .json, and the name is the failure
        // message.
        assertTrue(file.name, file.name.matches(Regex("readchan-data-\\d+\\.json")))
        assertEquals("content-false-true-false-true-true", file.readText())
        assertEquals("Exported data to ${file.path}", activity.snackBar())
    }

    @Test
    fun aTapShowsThenHidesTheAnswer() {
        val activity = startPage(PageContext(PageType.QUESTION_AND_ANSWER, Source.FEI))
        assertEquals("Questions and Answers", activity.title.toString())
        // The page has seven rows, and row 5 is the LaTeX question.
        assertEquals(7, activity.rows().size)
        assertEquals("Does the app support LaTeX?", activity.rows()[5].text(R.id.list_item_text))

        activity.rows()[0].performClick()
        val answer = activity.rows()[0].findViewById<View>(R.id.list_item_description)
        assertEquals(View.VISIBLE, answer.visibility)
        assertTrue(activity.rows()[0].text(R.id.list_item_description).startsWith("Cloudflare may take time to resolve"))
        // A tap opens only its own row's answer.
        assertEquals(View.GONE, activity.rows()[1].findViewById<View>(R.id.list_item_description).visibility)

        activity.rows()[0].performClick()
        // A second tap on the same row hides the answer again.
        assertEquals(View.GONE, activity.rows()[0].findViewById<View>(R.id.list_item_description).visibility)
    }
}
