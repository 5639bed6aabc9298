package com.jetbrains.toolbox.platform.mime.internal

/**
 * Appends the given [extension] to the current string.
 * If the current string already ends with that [file extension][FileExtension], it is removed first so it isn't doubled.
 */
public fun String.withExtension(extension: FileExtension): String {
    // With png, "a" and "a.png" both give "a.png", but "a.png.png" stays "a.png.png".
    return removeSuffix(extension.dotted) + extension.dotted
}
