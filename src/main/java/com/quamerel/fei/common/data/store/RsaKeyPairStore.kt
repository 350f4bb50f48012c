/*
 * Opens the RSA key pair record store under a fixed database name, mapping keys to RsaKeyPairUrn
 * and entries through the shared adapter.
 */
package com.quamerel.fei.common.data.store

import android.content.Context

import com.quamerel.fei.common.data.core.BaseStore
import com.quamerel.fei.common.data.core.RecordDataStore
import com.quamerel.fei.common.data.core.RsaKeyPairUrn

class RsaKeyPairStore(
    context: Context
) : BaseStore<RsaKeyPairUrn, RsaKeyPairEntry>(
    adapter,
    RecordDataStore.initRecordDataStore(context, "database-rsa-key-pair-1", { RsaKeyPairUrn(it) }, adapter)
)
