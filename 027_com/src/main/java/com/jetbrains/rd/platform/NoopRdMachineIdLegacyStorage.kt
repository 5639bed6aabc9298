/*
 * A legacy storage that holds nothing: reads return null and writes are discarded.
 */
package com.jetbrains.rd.platform

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
object NoopRdMachineIdLegacyStorage : RdMachineIdLegacyStorage {
  override fun read(): String? = null
  override fun writeAndFlush(machineId: String) = Unit
}
