/*
 * The only token format, which JSON carries as the string relative.
 */
package com.jetbrains.lsp.protocol

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public enum class TokenFormat {
    @SerialName("relative") Relative,
}
