/*
 * Holds one workspace as a serializable value: a required path and title, plus optional product
 * codes, last-modified time and icon, with fixed serialized names. Equality, hashing and text form
 * are written by hand over all five fields, so instances compare like a data class. The nested
 * Builder collects fields mutably and build() produces the immutable object.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so input that omits them still decodes.
 */
@Serializable
class UpsertedIntellijWorkspace(
    @SerialName("path")
    val path: String,
    @SerialName("title")
    val title: String,
    @SerialName("productCodes")
    val productCodes: List<String>? = null,
    @SerialName("lastModified")
    val lastModified: Long? = null,
    @SerialName("icon")
    val icon: Icon? = null,
) {
    override fun toString(): String = buildString {
        append("UpsertedIntellijWorkspace(")
        append("path=$path, ")
        append("title=$title, ")
        append("productCodes=$productCodes, ")
        append("lastModified=$lastModified, ")
        append("icon=$icon")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpsertedIntellijWorkspace) return false
        // A null productCodes and an empty list count as different.
        if (path != other.path) return false
        if (title != other.title) return false
        if (productCodes != other.productCodes) return false
        if (lastModified != other.lastModified) return false
        if (icon != other.icon) return false
        return true
    }

    /**
     * Null fields add 0. Any field added to equals must also be added here to keep the two
     * consistent.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (productCodes?.hashCode() ?: 0)
        result = 31 * result + (lastModified?.hashCode() ?: 0)
        result = 31 * result + (icon?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * If path or title is never assigned, build() throws UninitializedPropertyAccessException.
         */
        lateinit var path: String
        lateinit var title: String
        var productCodes: List<String>? = null
        var lastModified: Long? = null
        var icon: Icon? = null

        /**
         * Being internal, build() can only be called from within this module.
         */
        internal fun build(): UpsertedIntellijWorkspace =
            UpsertedIntellijWorkspace(
                path = path,
                title = title,
                productCodes = productCodes,
                lastModified = lastModified,
                icon = icon,
            )
    }
}
