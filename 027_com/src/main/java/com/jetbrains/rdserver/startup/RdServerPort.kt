package com.jetbrains.rdserver.startup

/**
 * The port a host listens for clients on; 0 takes any free port.
 */
data class RdServerPort(val port: Int)
