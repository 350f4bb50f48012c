package com.quamerel.fei.common.records

import com.quamerel.fei.common.helpers.PageType
import com.quamerel.fei.common.helpers.Source
import java.io.Serializable

/**
 * What a page shows: its type, and the board, thread, referenced post and quoted payload it is
 * about. It travels in the intent that starts BaseActivity.
 */
data class PageContext(
    val type: PageType,
    val source: Source,
    val boardId: String? = null,
    val threadId: String? = null,
    val referenceId: String? = null,
    val payload: String? = null,
) : Serializable

class PageContextBuilder(private val type: PageType, private val source: Source) {
    private var boardId: String? = null
    private var threadId: String? = null

    fun setBoardId(boardId: String) = apply { this.boardId = boardId }

    fun setThreadId(threadId: String) = apply { this.threadId = threadId }

    fun build() = PageContext(type, source, boardId, threadId)
}
