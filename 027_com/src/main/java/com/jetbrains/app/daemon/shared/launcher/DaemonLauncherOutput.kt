package com.jetbrains.app.daemon.shared.launcher

import kotlinx.serialization.Serializable

/**
 * Information reported by the daemon launcher about the running daemon.
 */
@Serializable
data class DaemonLauncherOutput(
    val pid: Long,
    val processToken: String?,
    val version: String,
    val socketPath: String,
    val bundlesDirectory: String,
    val dataDirectory: String,
    val logDirectory: String,
    val cacheDirectory: String
)
