/*
 * Keeps one process-wide RsaKeyPairStore, built on the IO dispatcher; getRsaKeyPairStore returns
 * null until initRsaKeyPairStore has run.
 */
package com.quamerel.fei.common.data.store

import com.quamerel.fei.activities.BaseActivity
import com.quamerel.fei.common.helpers.moshi
import com.squareup.moshi.JsonAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private var store: RsaKeyPairStore? = null
/**
 * Shared with RsaKeyPairStore, which passes it to both its base and the record data store.
 */
internal val adapter: JsonAdapter<RsaKeyPairEntry> = moshi.adapter(RsaKeyPairEntry::class.java)

suspend fun initRsaKeyPairStore(
    activity: BaseActivity,
) = withContext(Dispatchers.IO) {
    store = RsaKeyPairStore(activity)
}

fun getRsaKeyPairStore(): RsaKeyPairStore? = store
