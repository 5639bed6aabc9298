// Stand-in for the IDE host's split-mode connection layer: its timeouts
package com.intellij.platform.split.connection.impl.config

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

class ConfigurationValue<T>(val value: T)

object ConnectionConfiguration {
  val transportReceiveSystemFrameTimeout: ConfigurationValue<Duration> = ConfigurationValue(30.seconds)

  fun getWireLifetimeTimeout(isRemoteDevHost: Boolean): ConfigurationValue<Duration> = ConfigurationValue(if (isRemoteDevHost) 10.minutes else 1.minutes)
}
