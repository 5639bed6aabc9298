/*
 * Holds an optional receive channel and an optional send channel for a two-way exchange. The
 * strict accessors throw IllegalStateException when that side was not supplied, and the OrNull
 * accessors return null instead.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel

class Duplex<In, Out>(
    private val _incoming: ReceiveChannel<In>?,
    private val _outgoing: SendChannel<Out>?,
) {
    /**
     * Use this only when the incoming side was requested, or check incomingOrNull first.
     */
    val incoming: ReceiveChannel<In>
        get() = _incoming ?: error("Incoming channel was not requested")

    val outgoing: SendChannel<Out>
        get() = _outgoing ?: error("Outgoing channel was not requested")

    val incomingOrNull: ReceiveChannel<In>?
        get() = _incoming

    val outgoingOrNull: SendChannel<Out>?
        get() = _outgoing
}
