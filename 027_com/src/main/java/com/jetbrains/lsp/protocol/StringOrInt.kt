/*
 * Wraps a JSON primitive so one protocol field can carry either a string or an integer.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

@Serializable
@JvmInline
value class StringOrInt(val value: JsonPrimitive) {
    companion object {
        fun string(value: String) = StringOrInt(JsonPrimitive(value))
        fun int(value: Int) = StringOrInt(JsonPrimitive(value))
    }
}
