/*
 * Keeps one open SQLite database of submitted posts per application. initPostDatabase must run
 * before savePostEntry, which reads the shared database field and throws otherwise;
 * BaseActivity.onCreate makes that call on each start. The helper creates the posts table on first
 * open, and savePostEntry inserts one row per call.
 */
package com.quamerel.fei.common.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's database; its posts table holds the posts and threads the user submitted.
 */
class PostDatabase(context: Context) : SQLiteOpenHelper(context, "fei.db", null, 1) {
    /**
     * Runs only when the database file does not exist yet. SQLite assigns id, so the same post
     * saved twice becomes two rows.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE posts (id INTEGER PRIMARY KEY AUTOINCREMENT, source TEXT NOT NULL, " +
                "board_id TEXT NOT NULL, thread_id TEXT NOT NULL, post_id TEXT NOT NULL, time INTEGER NOT NULL, " +
                "subject TEXT, comment TEXT, attachment_file_name TEXT, thumbnail_url TEXT, " +
                "is_watched INTEGER NOT NULL, reply_count INTEGER NOT NULL, unread_reply_count INTEGER NOT NULL, " +
                "last_checked_time INTEGER)"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}

/**
 * The open helper and the application it belongs to. initPostDatabase compares the application to
 * decide whether to reopen.
 */
private var database: PostDatabase? = null
private var databaseApplication: Context? = null

/**
 * Opens the database of this context's application, once; a new application closes the earlier
 * one's.
 */
fun initPostDatabase(context: Context) {
    val application = context.applicationContext
    if (application == databaseApplication) return

    database?.close()
    // Reading writableDatabase opens or creates the file now, rather than on the first insert.
    database = PostDatabase(application).apply { writableDatabase }
    databaseApplication = application
}

fun savePostEntry(
    source: String,
    boardId: String,
    threadId: String,
    postId: String,
    time: Long,
    subject: String?,
    comment: String?,
    attachmentFileName: String?,
    thumbnailUrl: String?,
    isWatched: Boolean,
    replyCount: Int,
    unreadReplyCount: Int,
    lastCheckedTime: Long?,
) {
    val values = ContentValues().apply {
        put("source", source)
        put("board_id", boardId)
        put("thread_id", threadId)
        put("post_id", postId)
        put("time", time)
        put("subject", subject)
        put("comment", comment)
        put("attachment_file_name", attachmentFileName)
        put("thumbnail_url", thumbnailUrl)
        // SQLite stores the Boolean in the integer is_watched column as 1 or 0.
        put("is_watched", isWatched)
        put("reply_count", replyCount)
        put("unread_reply_count", unreadReplyCount)
        put("last_checked_time", lastCheckedTime)
    }
    // The !! throws if initPostDatabase never ran. insertOrThrow raises SQLException when SQLite
    // rejects the row, instead of returning -1.
    database!!.writableDatabase.insertOrThrow("posts", null, values)
}
