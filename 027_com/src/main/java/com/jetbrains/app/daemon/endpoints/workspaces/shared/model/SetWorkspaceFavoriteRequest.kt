/*
 * Carries one favorite flag as a serializable request body under the JSON key favorite, with
 * equality and hash based on that flag alone. It can be built with the constructor or with the
 * top-level function, which applies a setup block to a Builder before build.
 */
package com.jetbrains.app.daemon.endpoints.workspaces.shared.model

import kotlin.properties.Delegates
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class SetWorkspaceFavoriteRequest(@SerialName("favorite") val favorite: Boolean) {

    override fun toString(): String = buildString {
        append("SetWorkspaceFavoriteRequest(")
        append("favorite=$favorite")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SetWorkspaceFavoriteRequest) return false
        if (favorite != other.favorite) return false
        return true
    }

    override fun hashCode(): Int {
        val result = favorite.hashCode()
        return result
    }

    class Builder {
        /**
         * A Boolean cannot be lateinit, so Delegates.notNull is used instead, and build throws
         * IllegalStateException if the block never assigns it.
         */
        var favorite: Boolean by Delegates.notNull()
        internal fun build(): SetWorkspaceFavoriteRequest = SetWorkspaceFavoriteRequest(favorite)
    }
}

fun SetWorkspaceFavoriteRequest(block: SetWorkspaceFavoriteRequest.Builder.() -> Unit): SetWorkspaceFavoriteRequest =
    SetWorkspaceFavoriteRequest.Builder().apply(block).build()
