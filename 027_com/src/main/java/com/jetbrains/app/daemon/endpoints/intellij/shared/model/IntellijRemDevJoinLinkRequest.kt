/*
 * Holds a process id and a link as a serializable request, with equality and hashing over both
 * fields and a builder block that constructs it.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class IntellijRemDevJoinLinkRequest(
    @SerialName("pid")
    val pid: Long,
    @SerialName("link")
    val link: String,
) {
    override fun toString(): String = buildString {
        append("IntellijRemDevJoinLinkRequest(")
        append("pid=$pid, ")
        append("link=$link")
        append(")")
    }

    /**
     * Equality is by value over pid and link, so two separately built requests with the same
     * values compare equal, and hashCode below uses the same two fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntellijRemDevJoinLinkRequest) return false
        if (pid != other.pid) return false
        if (link != other.link) return false
        return true
    }

    override fun hashCode(): Int {
        var result = pid.hashCode()
        result = 31 * result + link.hashCode()
        return result
    }

    class Builder {
        /**
         * If the block leaves them unset, pid throws IllegalStateException and link throws
         * UninitializedPropertyAccessException when build reads them.
         */
        var pid: Long by Delegates.notNull()
        lateinit var link: String

        internal fun build(): IntellijRemDevJoinLinkRequest = IntellijRemDevJoinLinkRequest(pid, link)
    }
}

/** Builds a request by configuring a [IntellijRemDevJoinLinkRequest.Builder]. */
fun IntellijRemDevJoinLinkRequest(block: IntellijRemDevJoinLinkRequest.Builder.() -> Unit): IntellijRemDevJoinLinkRequest {
    val builder = IntellijRemDevJoinLinkRequest.Builder()
    builder.block()
    return builder.build()
}
