package com.quamerel.fei.common.records

/**
 * A board's posting rules. supportedFlags maps each board flag's code to its description.
 */
data class BoardMetadata(
    val boardId: String,
    val maxCommentChars: Int,
    val maxFileSize: Int,
    val isTextCommentOnly: Boolean,
    val isSubjectRequired: Boolean,
    val supportedFlags: Map<String, String>,
)

private val boards = listOf(
    BoardMetadata("g", 2000, 4194304, false, false, emptyMap()),
    BoardMetadata("news", 2000, 4194304, true, false, emptyMap()),
    BoardMetadata("qst", 2000, 4194304, false, true, emptyMap()),
    BoardMetadata(
        "pol", 2000, 4194304, false, false, mapOf(
            "AC" to "Anarcho-Capitalist",
            "AN" to "Anarchist",
            "EU" to "European",
            "PR" to "Pirate",
            "UN" to "United Nations",
        )
    ),
    BoardMetadata("wsg", 2000, 6291456, false, false, emptyMap()),
).associateBy { it.boardId }

/**
 * Null for a board the app holds no rules for.
 */
fun getBoardMetadata(boardId: String): BoardMetadata? = boards[boardId]
