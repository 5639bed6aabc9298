package com.jetbrains.kmermaid

/** Renderer handle that produces SVG from Mermaid source text. */
public interface MermaidRenderer : AutoCloseable {
    public fun renderSvg(source: String): String

    /**
     * Same as the one-argument form, but with explicit per-render options.
     */
    public fun renderSvg(
        source: String,
        options: MermaidRenderOptions,
    ): String
}
