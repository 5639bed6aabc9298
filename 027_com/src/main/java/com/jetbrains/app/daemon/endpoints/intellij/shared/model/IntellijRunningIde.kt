/*
 * Describes a running IDE process for serialization: its pid, app mode, install directory and an
 * optional join link that defaults to null, so that field may be missing from decoded input.
 * Equality, hashing and toString cover all four fields, and the top-level builder function fills a
 * Builder and constructs the instance from it.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class IntellijRunningIde(
    @SerialName("pid")
    val pid: Long,
    @SerialName("appMode")
    val appMode: IntellijAppMode,
    @SerialName("installDirectory")
    val installDirectory: String,
    @SerialName("remoteDevJoinLink")
    val remoteDevJoinLink: String? = null,
) {
    override fun toString(): String = buildString {
        append("IntellijRunningIde(")
        append("pid=$pid, ")
        append("appMode=$appMode, ")
        append("installDirectory=$installDirectory, ")
        append("remoteDevJoinLink=$remoteDevJoinLink")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IntellijRunningIde) return false
        if (pid != other.pid) return false
        if (appMode != other.appMode) return false
        if (installDirectory != other.installDirectory) return false
        if (remoteDevJoinLink != other.remoteDevJoinLink) return false
        return true
    }

    override fun hashCode(): Int {
        var result = pid.hashCode()
        result = 31 * result + appMode.hashCode()
        result = 31 * result + installDirectory.hashCode()
        // A null link hashes as 0, which keeps hashCode consistent with equals, since equals
        // treats two null links as equal.
        result = 31 * result + (remoteDevJoinLink?.hashCode() ?: 0)
        return result
    }

    class Builder {
        var pid: Long by Delegates.notNull()
        lateinit var appMode: IntellijAppMode
        lateinit var installDirectory: String
        /**
         * Unlike the three required fields, this one may be left unset in the block, and build
         * then passes null.
         */
        var remoteDevJoinLink: String? = null

        internal fun build(): IntellijRunningIde =
            IntellijRunningIde(pid, appMode, installDirectory, remoteDevJoinLink)
    }
}

/** Builds a running IDE description by configuring a [IntellijRunningIde.Builder]. */
fun IntellijRunningIde(block: IntellijRunningIde.Builder.() -> Unit): IntellijRunningIde {
    val builder = IntellijRunningIde.Builder()
    builder.block()
    return builder.build()
}
