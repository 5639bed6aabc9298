package com.jetbrains.kmermaid

/** Declares whether the custom Mermaid theme should be treated as a light or dark appearance. */
public enum class MermaidThemeAppearance {
    /**
     * Used for MermaidTheme.appearance, which stays null unless the builder sets it.
     */
    LIGHT,
    DARK,
}
