/*
 * Holds one stored RSA key pair record; Moshi generates its JSON adapter.
 */
package com.quamerel.fei.common.data.store

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RsaKeyPairEntry(
    val modifiedTime: Long,
    val name: String,
    val privateKey: String,
    val publicKey: String,
)
