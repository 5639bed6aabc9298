package com.jetbrains.connections

/**
 * Identifies a connection by the address it points to.
 */
data class ConnectionId(val url: String) {
    override fun toString(): String = url
}
