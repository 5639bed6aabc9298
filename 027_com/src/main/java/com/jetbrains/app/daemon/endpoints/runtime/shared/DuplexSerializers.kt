/*
 * Turns incoming wire values into typed values and outgoing typed values into wire form.
 */
package com.jetbrains.app.daemon.endpoints.runtime.shared

interface DuplexSerializers<WireIn, WireOut, In, out Out> {
    fun deserialize(wire: WireIn): In

    fun serialize(value: @UnsafeVariance Out): WireOut
}
