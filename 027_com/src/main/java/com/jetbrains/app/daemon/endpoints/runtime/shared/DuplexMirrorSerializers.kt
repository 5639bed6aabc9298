package com.jetbrains.app.daemon.endpoints.runtime.shared

/**
 * Duplex serializers in which both directions share one wire type and one typed value type.
 */
interface DuplexMirrorSerializers<Wire : Any, Typed : Any> : DuplexSerializers<Wire, Wire, Typed, Typed>
