package com.jetbrains.rd.platform

import com.intellij.openapi.application.PathManager
import org.jetbrains.annotations.ApiStatus

/**
 * Equals the Preferences key used by LegacyRdMachineIdPrefs.
 */
private const val RD_MACHINE_ID_PREFS_KEY = "JetBrains.rd.machineId"

/**
 * Retrieve a unique identifier of the local machine/user combination, stored in the common data directory.
 * If it is absent, it is taken from the minted system property or the legacy storage,
 * otherwise a random UID is generated and persisted.
 */
@ApiStatus.Internal
fun getOrCreateLocalRdMachineId(): String =
  PathManager.getCommonDataPath().resolve(RdMachineId.FILE_NAME)
    .let { RdMachineId(it, LegacyRdMachineIdPrefs) }
    .getOrCreate()
