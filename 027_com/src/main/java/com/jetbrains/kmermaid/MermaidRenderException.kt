/*
 * Unchecked exception carrying a failure kind, a backend id that construction rejects when blank,
 * and a cause.
 */
package com.jetbrains.kmermaid

public class MermaidRenderException(
    public val kind: MermaidErrorKind,
    public val backendId: String,
    message: String,
    cause: Throwable,
) : RuntimeException(message, cause) {
    init {
        require(backendId.isNotBlank()) { "backendId must not be blank" }
    }
}
