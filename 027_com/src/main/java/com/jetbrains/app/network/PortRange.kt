/*
 * Serializable inclusive port range that checks its bounds on construction; iterating it yields
 * each port from start through end.
 */
package com.jetbrains.app.network

import kotlinx.serialization.Serializable

@Serializable
class PortRange(
    val start: Int,
    val end: Int
) : Iterable<Int> {
    init {
        // Bounds are checked before order, so PortRange(0, 70000) throws the out-of-range
        // exception.
        if (start < 1 || end > MAX_PORT_NUMBER) throw PortOutOfRangeException()
        if (start > end) throw InvalidPortRangeException()
    }

    companion object {
        const val MAX_PORT_NUMBER: Int = 0xFFFF
    }

    /**
     * Matches equals on both fields; for example, (80, 90) hashes to 80*31+90 = 2570.
     */
    override fun hashCode(): Int = this.start * 31 + this.end

    override fun equals(other: Any?): Boolean {
        if (other !is PortRange) return false
        return this.start == other.start && this.end == other.end
    }

    override fun toString(): String = "PortRange($start, $end)"

    override fun iterator(): Iterator<Int> = (this.start..this.end).iterator()
}
