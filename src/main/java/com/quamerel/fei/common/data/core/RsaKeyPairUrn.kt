/*
 * Passes a fixed RSA key pair URN prefix and the id to Urn.
 */
package com.quamerel.fei.common.data.core

class RsaKeyPairUrn(
    id: String
) : Urn("urn:fei:rsaKeyPair:", id)
