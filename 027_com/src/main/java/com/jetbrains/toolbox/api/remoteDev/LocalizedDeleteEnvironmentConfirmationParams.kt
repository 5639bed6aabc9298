/*
 * Holds the four localized texts of a delete confirmation with value semantics: instances with
 * equal title, message and button texts compare equal, hash alike and print alike.
 */
package com.jetbrains.toolbox.api.remoteDev

import com.jetbrains.toolbox.api.localization.LocalizableString

/**
 * The details of the confirmation that is shown when a remote environment is deleted.
 */
public class LocalizedDeleteEnvironmentConfirmationParams(
    public val title: LocalizableString,
    public val message: LocalizableString,
    public val confirmButtonText: LocalizableString,
    public val cancelButtonText: LocalizableString,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact runtime class check, so a subclass instance never equals this class; a null other
        // also fails here.
        if (javaClass != other?.javaClass) return false

        // This cast cannot fail after the class check.
        other as LocalizedDeleteEnvironmentConfirmationParams

        if (title != other.title) return false
        if (message != other.message) return false
        if (confirmButtonText != other.confirmButtonText) return false
        if (cancelButtonText != other.cancelButtonText) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds fields in declaration order with multiplier 31, matching the fields equals
        // compares.
        var result = title.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + confirmButtonText.hashCode()
        result = 31 * result + cancelButtonText.hashCode()
        return result
    }

    override fun toString(): String =
        "LocalizedDeleteEnvironmentConfirmationParams(title=$title, message=$message, " +
            "confirmButtonText=$confirmButtonText, cancelButtonText=$cancelButtonText)"
}
