/*
 * Keeps the machine ID in IDE Prefs under one key and flushes that key right after each write so
 * the value is persisted.
 */
package com.jetbrains.rd.platform

import com.intellij.ide.Prefs
import org.jetbrains.annotations.ApiStatus

@Deprecated(message = """Use .rdMachineId in PathManager.getCommonDataPath()""", level = DeprecationLevel.WARNING)
@ApiStatus.ScheduledForRemoval
internal object LegacyRdMachineIdPrefs : RdMachineIdLegacyStorage {
  override fun read(): String? =
    Prefs.get("JetBrains.rd.machineId", null)

  override fun writeAndFlush(machineId: String) {
    Prefs.put("JetBrains.rd.machineId", machineId)
    Prefs.flush("JetBrains.rd.machineId")
  }
}
