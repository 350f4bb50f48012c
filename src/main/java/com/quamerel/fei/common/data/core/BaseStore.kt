/*
 * Exposes a RecordDataStore's records as pairs of urn and value, adds records through it, and
 * keeps the entries' JSON adapter alongside.
 */
package com.quamerel.fei.common.data.core

import com.squareup.moshi.JsonAdapter

open class BaseStore<K : Urn, V>(
    val adapter: JsonAdapter<V>,
    private val recordDataStore: RecordDataStore<K, V>,
) {
    val allPairs: List<Pair<K, V>>
        get() = recordDataStore.records

    fun addRecord(urn: K, entry: V) = recordDataStore.putRecord(urn, entry)
}
