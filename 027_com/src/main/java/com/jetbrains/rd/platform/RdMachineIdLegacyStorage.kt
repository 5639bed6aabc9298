/*
 * Read and write access to a legacy copy of the machine ID.
 */
package com.jetbrains.rd.platform

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
interface RdMachineIdLegacyStorage {
  fun read(): String?

  fun writeAndFlush(machineId: String)
}
