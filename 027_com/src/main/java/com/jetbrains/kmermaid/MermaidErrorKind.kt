/*
 * Lists the four failure categories a MermaidRenderException reports through its kind.
 */
package com.jetbrains.kmermaid

public enum class MermaidErrorKind {
    INVALID_SOURCE,
    UNSUPPORTED_DIAGRAM,
    RENDER_FAILED,
    NATIVE_LOAD_FAILED,
}
