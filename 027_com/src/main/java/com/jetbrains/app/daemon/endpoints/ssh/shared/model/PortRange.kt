/*
 * Serializable start and end bounds with value equality; the nested Builder gathers both for the
 * PortRange { } factory.
 */
package com.jetbrains.app.daemon.endpoints.ssh.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
public class PortRange(
    @SerialName("start")
    public val start: Int,
    @SerialName("end")
    public val end: Int,
) {
    override fun toString(): String = buildString {
        append("PortRange(")
        append("start=$start, ")
        append("end=$end")
        append(")")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PortRange) return false
        if (start != other.start) return false
        if (end != other.end) return false
        return true
    }

    /**
     * Hashes as 31 * start + end, so PortRange(1, 2) gives 33 and PortRange(2, 1) gives 63.
     */
    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + end.hashCode()
        return result
    }

    /**
     * Mutable builder used by the `PortRange { }` factory function; both bounds must be set.
     */
    public class Builder {
        /**
         * Reading either bound before it is assigned throws IllegalStateException, so build()
         * fails if the block skips one.
         */
        public var start: Int by Delegates.notNull()
        public var end: Int by Delegates.notNull()

        internal fun build(): PortRange = PortRange(start, end)
    }
}
