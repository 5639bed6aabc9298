package com.jetbrains.rd.platform.codeWithMe.portForwarding

/** The client port a forwarded port prefers, and what to do when it is busy. */
data class ClientPortAttributes(val preferredPortNumber: Int, val strategy: ClientPortPickingStrategy)
