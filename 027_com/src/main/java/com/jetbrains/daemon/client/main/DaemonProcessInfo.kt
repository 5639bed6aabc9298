/*
 * Holds a daemon's pid, optional process token, version and socket path.
 */
package com.jetbrains.daemon.client.main

data class DaemonProcessInfo(val pid: Long, val processToken: String?, val version: String, val socketPath: String)
