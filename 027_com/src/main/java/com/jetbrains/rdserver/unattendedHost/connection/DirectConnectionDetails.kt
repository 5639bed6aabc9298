package com.jetbrains.rdserver.unattendedHost.connection

import java.net.InetAddress

/**
 * Where a client joins the unattended host directly, and the single-use join token it needs (null in no-token mode).
 */
data class DirectConnectionDetails(val address: Pair<InetAddress, Int>, val joinToken: String?)
