/*
 * Replaces the incoming deserializer of a Serializers while keeping its Json and its outgoing
 * serializer.
 */
@file:JvmName("SerializersKt")

package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.KSerializer

/**
 * An in-only source stays in-only. Out-only and in-out sources become InOutSerializers; for
 * example, OutSerializers<Foo> plus a Bar serializer gives InOutSerializers<Bar, Foo>.
 */
fun <I, O> Serializers<*, O>.withIncoming(serializer: KSerializer<I>): Serializers<I, O> =
    when (this) {
        is InSerializers<*> -> InSerializers(json, serializer) as Serializers<I, O>
        is OutSerializers<O> -> InOutSerializers(json, serializer, outgoingSerializer)
        is InOutSerializers<*, O> -> InOutSerializers(json, serializer, outgoingSerializer)
    }
