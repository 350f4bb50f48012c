package com.quamerel.fei.common.data.core

import android.content.Context
import android.content.SharedPreferences
import com.squareup.moshi.JsonAdapter

/**
 * Records kept on the device under the store's name: the key is the urn's id, the value the
 * entry's JSON.
 */
class RecordDataStore<K : Urn, V> private constructor(
    private val preferences: SharedPreferences,
    private val urnFactory: (String) -> K,
    private val adapter: JsonAdapter<V>,
) {
    val records: List<Pair<K, V>>
        get() = preferences.all.map { (id, json) -> Pair(urnFactory(id), adapter.fromJson(json as String)!!) }

    fun putRecord(urn: K, entry: V) = preferences.edit().putString(urn.id, adapter.toJson(entry)).apply()

    companion object {
        fun <K : Urn, V> initRecordDataStore(
            context: Context,
            name: String,
            urnFactory: (String) -> K,
            adapter: JsonAdapter<V>,
        ) = RecordDataStore(context.getSharedPreferences(name, Context.MODE_PRIVATE), urnFactory, adapter)
    }
}
