package me.cyvatec.jsonrpc

import java.util.concurrent.atomic.AtomicLong

/**
 * Function that generates unique ids for communication between client and server
 *
 * Warning! Generators should produce unique values or during usage(like map keys) race
 * value assignments are possible.
 *
 * @see createIncrementor
 */
public fun interface Incrementor {
    /**
     * Each call should return a new value; the incrementor from createIncrementor starts at 1,
     * then 2, 3.
     */
    public fun incrementAndGet(): Long
}

/**
 * Creates an incrementor which produces unique values.
 *
 * @return an incrementor
 */
public fun createIncrementor(): Incrementor = AtomicLong().let { Incrementor(it::incrementAndGet) }
