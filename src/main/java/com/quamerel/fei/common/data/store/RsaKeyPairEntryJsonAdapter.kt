/*
 * Converts an RsaKeyPairEntry to and from a JSON object with four fields. fromJson matches each
 * key by its index in options, skips unknown keys, and throws if any field is null or missing.
 * toJson writes the fields in a fixed order and rejects a null entry. The long and string adapters
 * come from the given Moshi instance and are reused for every field of their type.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RsaKeyPairEntryJsonAdapter(moshi: Moshi) : JsonAdapter<RsaKeyPairEntry>() {
    /**
     * Indices 0 to 3 follow this order, and the when in fromJson relies on it, so reordering these
     * names would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("modifiedTime", "name",
        "privateKey", "publicKey")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType!!,
        emptySet(), "modifiedTime")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    override fun toString(): String =
        StringBuilder(37).append("GeneratedJsonAdapter(").append("RsaKeyPairEntry")
            .append(')').toString()

    override fun fromJson(reader: JsonReader): RsaKeyPairEntry {
        // Null marks a field not yet seen; if a key appears twice in the JSON, the later value
        // overwrites the earlier one.
        var modifiedTime: Long? = null
        var name: String? = null
        var privateKey: String? = null
        var publicKey: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> modifiedTime = longAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("modifiedTime", "modifiedTime", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("name", "name", reader)
                2 -> privateKey = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("privateKey", "privateKey", reader)
                3 -> publicKey = stringAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("publicKey", "publicKey", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key that never appeared fails here, so an object lacking publicKey throws
        // missingProperty even when the other three fields parsed.
        return RsaKeyPairEntry(
            modifiedTime = modifiedTime ?: throw Util.missingProperty("modifiedTime",
                "modifiedTime", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            privateKey = privateKey ?: throw Util.missingProperty("privateKey", "privateKey",
                reader),
            publicKey = publicKey ?: throw Util.missingProperty("publicKey", "publicKey", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RsaKeyPairEntry?) {
        if (value_ == null) {
            // A null entry cannot be written as an object, so callers must wrap this adapter with
            // nullSafe to emit JSON null.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("modifiedTime")
        longAdapter.toJson(writer, value_.modifiedTime)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("privateKey")
        stringAdapter.toJson(writer, value_.privateKey)
        writer.name("publicKey")
        stringAdapter.toJson(writer, value_.publicKey)
        writer.endObject()
    }
}
