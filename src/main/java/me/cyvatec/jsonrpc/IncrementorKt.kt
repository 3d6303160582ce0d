package me.cyvatec.jsonrpc

import java.util.concurrent.atomic.AtomicLong

/**
 * Creates an incrementor which produces unique values.
 *
 * @return an incrementor
 */
public fun createIncrementor(): Incrementor = AtomicLong().let { Incrementor(it::incrementAndGet) }
