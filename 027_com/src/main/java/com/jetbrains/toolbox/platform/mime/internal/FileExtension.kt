package com.jetbrains.toolbox.platform.mime.internal

import java.nio.file.Path

/**
 * File extension for a file, e.g. `"png"`, `"svg"`, ...
 * @property value the extension without a dot,
 */
public data class FileExtension(
    public val value: String,
) {

    /**
     * The extension with a leading dot, e.g. `".md"`
     */
    public val dotted: String
        get() = ".$value"

    /**
     * Returns if the given [path] has that file extension.
     */
    public fun matches(path: Path): Boolean {
        // A path without a file name, such as a root, gives false. The match is case-sensitive and
        // needs the dot, so "xpng" does not match "png".
        return path.fileName?.toString()?.endsWith(dotted) ?: false
    }

    /**
     * Removes the extension from the given [name].
     */
    public fun removeFrom(name: String): String {
        // Removes at most one trailing copy. A name without the extension comes back unchanged.
        return name.removeSuffix(dotted)
    }

    /**
     * Adds the extension to the given [name].
     */
    public fun appendTo(name: String): String {
        return name + dotted
    }
}
