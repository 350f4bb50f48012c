package com.quamerel.fei.common.helpers

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.squareup.moshi.Moshi
import java.util.concurrent.Executors
import okhttp3.OkHttpClient

private val client = OkHttpClient()

/**
 * The app's one HTTP client, so connections are shared.
 */
fun getClient() = client

/**
 * The app's Moshi; classes marked @JsonClass(generateAdapter = true) get their generated adapter.
 */
val moshi: Moshi = Moshi.Builder().build()

fun openWebPage(activity: Activity, url: String) {
    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}

/**
 * Runs a block on a background thread, then hands its result (or what it threw) to a callback on
 * the main thread.
 */
class Async<T> private constructor(private val block: () -> T) {
    private var onResult: (T) -> Unit = {}
    private var onException: (Exception) -> Unit = {}

    fun then(callback: (T) -> Unit) = apply { onResult = callback }

    fun recover(callback: (Exception) -> Unit) = apply { onException = callback }

    fun execute() {
        executor.execute {
            val result = try {
                Result.success(block())
            } catch (e: Exception) {
                Result.failure(e)
            }
            mainHandler.post { result.fold(onResult) { onException(it as Exception) } }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
        private val mainHandler = Handler(Looper.getMainLooper())

        fun <T> run(block: () -> T) = Async(block)
    }
}
