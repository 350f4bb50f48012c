package com.quamerel.fei.common.helpers

import android.util.Base64
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey

fun generateRSAKeyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").run {
    initialize(2048)
    generateKeyPair()
}

/**
 * Base64 of the key's X.509 encoding.
 */
fun publicKeyToString(publicKey: PublicKey): String = Base64.encodeToString(publicKey.encoded, Base64.NO_WRAP)

/**
 * Base64 of the key's PKCS#8 encoding.
 */
fun privateKeyToString(privateKey: PrivateKey): String = Base64.encodeToString(privateKey.encoded, Base64.NO_WRAP)
