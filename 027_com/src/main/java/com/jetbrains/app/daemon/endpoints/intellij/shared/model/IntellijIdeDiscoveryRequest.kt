/*
 * Carries a process id, install directory and app mode as a serializable request, with value
 * equality over all three fields. Callers build it directly or through the Builder lambda, whose
 * build() passes the three fields to the constructor.
 */
package com.jetbrains.app.daemon.endpoints.intellij.shared.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.properties.Delegates

@Serializable
class IntellijIdeDiscoveryRequest(
  @SerialName("pid") val pid: Long,
  @SerialName("installDirectory") val installDirectory: String,
  @SerialName("appMode") val appMode: IntellijAppMode,
) {
  override fun toString(): String {
    return buildString {
      append("IntellijIdeDiscoveryRequest(")
      append("pid=$pid, ")
      append("installDirectory=$installDirectory, ")
      append("appMode=$appMode")
      append(")")
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is IntellijIdeDiscoveryRequest) return false
    if (pid != other.pid) return false
    if (installDirectory != other.installDirectory) return false
    if (appMode != other.appMode) return false
    return true
  }

  override fun hashCode(): Int {
    var result = pid.hashCode()
    result = 31 * result + installDirectory.hashCode()
    result = 31 * result + appMode.hashCode()
    return result
  }

  class Builder {
    /**
     * Reading pid before assignment throws IllegalStateException, since primitive types cannot be
     * lateinit.
     */
    var pid by Delegates.notNull<Long>()
    lateinit var installDirectory: String
    lateinit var appMode: IntellijAppMode

    /**
     * Throws if any field was left unset inside the block, since all three are required.
     */
    internal fun build(): IntellijIdeDiscoveryRequest {
      return IntellijIdeDiscoveryRequest(pid, installDirectory, appMode)
    }
  }
}

/**
 * The lambda must set pid, installDirectory and appMode.
 */
fun IntellijIdeDiscoveryRequest(
    block: IntellijIdeDiscoveryRequest.Builder.() -> Unit
): IntellijIdeDiscoveryRequest = IntellijIdeDiscoveryRequest.Builder().apply(block).build()
