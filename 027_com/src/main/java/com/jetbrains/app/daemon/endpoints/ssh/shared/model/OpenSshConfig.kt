package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds parsed openssh client config entries.
 */
@Serializable
public class OpenSshConfig(
    /**
     * Parsed ssh config entries, keyed by attribute name.
     *
     * Use block builder for configuration.
     */
    @SerialName("configEntries")
    public val configEntries: Map<String, String>? = null,
) {
    override fun toString(): String = buildString {
        append("OpenSshConfig(")
        append("configEntries=$configEntries")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OpenSshConfig) return false
        // Map equality compares contents, so entry order does not matter, but a null map never
        // equals an empty one.
        if (configEntries != other.configEntries) return false
        return true
    }

    override fun hashCode(): Int {
        // A null map hashes to 0, the same as an empty map; equals still tells the two apart.
        val result = configEntries?.hashCode() ?: 0
        return result
    }

    /**
     * Mutable builder used by the `OpenSshConfig { }` factory function.
     */
    public class Builder {
        public var configEntries: Map<String, String>? = null

        internal fun build(): OpenSshConfig = OpenSshConfig(configEntries)
    }
}
