package com.jetbrains.app.daemon.endpoints.system.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The level of one of the daemon's loggers (see LoggerLevels).
 */
@Serializable
public enum class LogLevel {
  @SerialName("trace") TRACE,
  @SerialName("debug") DEBUG,
  @SerialName("info") INFO,
  @SerialName("warn") WARN,
  @SerialName("error") ERROR,
}
