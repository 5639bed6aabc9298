/*
 * Shared Json setups that both write default values and explicit nulls. The client one ignores
 * unknown keys, while the server one rejects them.
 */
@file:JvmName("JsonKt")

package com.jetbrains.app.daemon.endpoints.runtime.shared

import kotlinx.serialization.json.Json

val clientJson = Json {
    encodeDefaults = true
    explicitNulls = true
    ignoreUnknownKeys = true
}

val serverJson = Json {
    encodeDefaults = true
    explicitNulls = true
    ignoreUnknownKeys = false
}

@Deprecated("Use `clientJson` or `serverJson`")
val json = clientJson
