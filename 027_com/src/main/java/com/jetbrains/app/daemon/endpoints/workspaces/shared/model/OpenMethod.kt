/*
 * A serializable value made of an id, a title and an optional icon. Equality and hashing cover all
 * three fields. The nested Builder collects the fields before build() creates the instance.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The icon property has a default, so kotlinx.serialization treats it as optional when decoding
 * and leaves it null if absent.
 */
@Serializable
class OpenMethod(
    @SerialName("id")
    val id: String,
    @SerialName("title")
    val title: String,
    @SerialName("icon")
    val icon: Icon? = null,
) {
    override fun toString(): String = buildString {
        append("OpenMethod(")
        append("id=$id, ")
        append("title=$title, ")
        append("icon=$icon")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenMethod) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (icon != other.icon) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        // A null icon adds 0, so two instances with equal id and title and no icon hash alike,
        // matching equals.
        result = 31 * result + (icon?.hashCode() ?: 0)
        return result
    }

    class Builder {
        /**
         * Calling build() before id or title is assigned throws
         * UninitializedPropertyAccessException.
         */
        lateinit var id: String
        lateinit var title: String
        var icon: Icon? = null

        /**
         * Marked internal, so only this module can turn a Builder into an OpenMethod.
         */
        internal fun build(): OpenMethod = OpenMethod(
            id = this.id,
            title = this.title,
            icon = this.icon
        )
    }
}
