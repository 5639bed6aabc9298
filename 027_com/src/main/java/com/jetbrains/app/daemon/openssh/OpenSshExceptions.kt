package com.jetbrains.app.daemon.openssh

import com.jetbrains.app.network.PortRange

/** The daemon could not read the effective OpenSSH configuration (`ssh -G`). */
class SshConfigDumpException(message: String) : Exception(message)

/** No free port of [portRange] could be bound for the dynamic (SOCKS) forwarding. */
class SshDynamicPortForwardingException(message: String, val portRange: PortRange) : Exception(message)

/** The OpenSSH executable at [path] could not be run. */
class SshExecutableException(val path: String) : Exception("Cannot run the SSH executable $path")

/** No OpenSSH executable was found. */
class SshExecutableMissingException : Exception("No SSH executable found")
