package com.jetbrains.tests.specification.icons

/**
 * Allows to accept an icon from the outside.
 */
public interface IconReceiver : IconProvider {
    /**
     * Accept an icon path provided from the outside.
     */
    public fun icon(iconPath: String)
}
