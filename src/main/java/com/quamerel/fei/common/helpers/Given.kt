/*
 * Null-checks several values at once. given returns a holder only when every argument is non-null,
 * and the holder's thenLet passes them on as non-null types. For example, safeLet("a", null) { ...
 * } returns null without running the block.
 */
package com.quamerel.fei.common.helpers

/**
 * given(a, b, ...) is null when any value is null; otherwise thenLet hands the non-null values to
 * its block.
 */
class Given2<A, B>(private val a: A, private val b: B) {
    fun <R> thenLet(block: (A, B) -> R): R = block(a, b)
}

class Given3<A, B, C>(private val a: A, private val b: B, private val c: C) {
    fun <R> thenLet(block: (A, B, C) -> R): R = block(a, b, c)
}

class Given5<A, B, C, D, E>(private val a: A, private val b: B, private val c: C, private val d: D, private val e: E) {
    fun <R> thenLet(block: (A, B, C, D, E) -> R): R = block(a, b, c, d, e)
}

/**
 * Two-value form. Three-value and five-value forms follow, but there is no four-value form.
 */
fun <A : Any, B : Any> given(a: A?, b: B?): Given2<A, B>? =
    if (a != null && b != null) Given2(a, b) else null

fun <A : Any, B : Any, C : Any> given(a: A?, b: B?, c: C?): Given3<A, B, C>? =
    if (a != null && b != null && c != null) Given3(a, b, c) else null

fun <A : Any, B : Any, C : Any, D : Any, E : Any> given(a: A?, b: B?, c: C?, d: D?, e: E?): Given5<A, B, C, D, E>? =
    if (a != null && b != null && c != null && d != null && e != null) Given5(a, b, c, d, e) else null

/**
 * If the block itself returns null, that result looks the same as a skipped call.
 */
fun <A : Any, B : Any, R> safeLet(a: A?, b: B?, block: (A, B) -> R): R? = given(a, b)?.thenLet(block)
