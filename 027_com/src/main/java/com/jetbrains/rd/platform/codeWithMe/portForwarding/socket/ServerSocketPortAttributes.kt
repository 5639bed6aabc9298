package com.jetbrains.rd.platform.codeWithMe.portForwarding.socket

/** The port a server socket prefers to bind, and what to do when it is busy. */
data class ServerSocketPortAttributes(val preferredPortNumber: Int, val strategy: ServerSocketPortPickingStrategy)
