package com.jetbrains.kmermaid.merman

/**
 * SVG output pipeline for `MermanRenderer`.
 *
 * [optionValue] is the identifier passed on to the Merman engine.
 */
enum class MermanSvgPipeline(internal val optionValue: String) {
    /**
     * The engine receives only these strings, never the constant names.
     */
    PARITY("parity"),
    READABLE("readable"),
    RESVG_SAFE("resvg-safe"),
}
