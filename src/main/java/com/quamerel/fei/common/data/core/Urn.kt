package com.quamerel.fei.common.data.core

/**
 * A record's name: a prefix naming the kind of record, then its id.
 */
open class Urn(private val prefix: String, val id: String) {
    override fun toString() = prefix + id

    override fun equals(other: Any?) = other is Urn && other.toString() == toString()

    override fun hashCode() = toString().hashCode()
}
