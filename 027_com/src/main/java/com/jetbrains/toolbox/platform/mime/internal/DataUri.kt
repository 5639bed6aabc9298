/*
 * Wraps a data URI string; from builds one as data:<type>;base64,<payload>, and DataUriSerializer
 * writes it as a plain string.
 */
package com.jetbrains.toolbox.platform.mime.internal

import kotlin.io.encoding.Base64
import kotlinx.serialization.Serializable

@Serializable(with = DataUriSerializer::class)
public data class DataUri (
    public val value: String,
) {
    public companion object {
        public fun from(type: String, bytes: ByteArray): DataUri {
            return DataUri("data:$type;base64,${Base64.encode(bytes)}")
        }
    }
}
