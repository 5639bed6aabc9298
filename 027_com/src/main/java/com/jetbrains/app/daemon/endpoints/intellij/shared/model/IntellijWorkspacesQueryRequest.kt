/*
 * Carries the list of ids for a workspaces query, serialized under the key "ids". Instances are
 * built through Builder; equality and hashing depend on ids alone.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class IntellijWorkspacesQueryRequest internal constructor(
    @SerialName("ids")
    val ids: List<String>
) {
    override fun toString() = buildString {
        append("IntellijWorkspacesQueryRequest(")
        append("ids=$ids")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntellijWorkspacesQueryRequest) return false
        // List equality compares elements in order, so the same ids in another order make the
        // requests unequal.
        if (ids != other.ids) return false
        return true
    }

    override fun hashCode(): Int {
        var result = ids.hashCode()
        return result
    }

    class Builder internal constructor() {
        /**
         * Reading ids before it is assigned throws IllegalStateException, so build fails unless
         * the caller set it.
         */
        var ids: List<String> by Delegates.notNull()

        internal fun build(): IntellijWorkspacesQueryRequest {
            return IntellijWorkspacesQueryRequest(ids)
        }
    }
}
