package com.jetbrains.rd.platform.light

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.configurationStore.ProjectStorePathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.platform.eel.EelDescriptor
import com.intellij.platform.eel.provider.getEelDescriptor
import com.intellij.platform.eel.provider.utils.EelSystemFolderUtils
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.NoopRdMachineIdLegacyStorage
import com.jetbrains.rd.platform.RdMachineId
import com.jetbrains.rd.platform.RdMachineIdLegacyStorage

import java.io.IOException
import java.nio.file.Path

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

import org.jetbrains.annotations.ApiStatus

/**
 * Lightweight, IO-only computation of the project rd-id.
 *
 * It reads the rd machine id and computes the (possibly persisting) workspace id of either the
 * project's actual workspace file or the default workspace file path. The default-path read is
 * started speculatively in parallel with resolving the store descriptor and is consumed when it
 * matches the resolved workspace file; otherwise it is cancelled.
 */
@ApiStatus.Internal
object LightRdProjectId {
  /**
   * Computes the rd-id of the project at [projectPath].
   *
   * When [rdMachineId] is provided, it is used as-is. Otherwise the rd-machine-id of the EEL
   * hosting the project is read from (or created in) the EEL common data folder.
   *
   * The operation is bounded as a safety net ([withTimeoutOrNull]). A timeout or failure logs a warning
   * and returns `null`.
   */
  suspend fun computeOrNull(
    projectPath: Path,
    rdMachineId: String?,
  ): RdProjectId? {
    val rdId = try {
      // A timeout yields null here, the same as doCompute finding no usable workspace id; the
      // budget also covers reading the machine id.
      withTimeoutOrNull(TIMEOUT) {
        val machineId = rdMachineId ?: getOrCreateRemoteRdMachineId(projectPath.getEelDescriptor())
        doCompute(projectPath, machineId)
      }
    }
    catch (e: Exception) {
      // Control-flow exceptions are rethrown before the generic catch can log them and return
      // null.
      e.rethrowControlFlowException()
      LOG.warn("Cannot compute the persistent rdProjectId for '$projectPath'", e)
      return null
    }
    if (rdId == null) {
      LOG.warn("Cannot compute the persistent rdProjectId for '$projectPath' (timeout or no usable workspace file, see prior warnings)")
    }
    return rdId
  }

  private suspend fun doCompute(
    projectPath: Path,
    rdMachineId: String,
  ): RdProjectId? = coroutineScope {
    val defaultWorkspaceFile = LightWorkspaceId.defaultWorkspaceFileFor(projectPath)
    // Read the default workspace file while the store descriptor is being resolved.
    val speculativeText = async(Dispatchers.IO) {
      try {
        // Only IOException is captured for a later rethrow; any other exception fails the
        // enclosing coroutineScope even if the result is never awaited.
        Result.success(LightWorkspaceId.readWorkspaceText(defaultWorkspaceFile))
      }
      catch (e: IOException) {
        Result.failure(e)
      }
    }
    val storeDescriptor = withContext(Dispatchers.IO) {
      ProjectStorePathManager.getInstance().getStoreDescriptor(projectPath)
    }
    val workspaceFile = LightWorkspaceId.workspaceFileFor(storeDescriptor)
    val workspaceId = withContext(Dispatchers.IO) {
      // Paths are compared as values, so two different spellings of the same file fall back to a
      // fresh read.
      if (workspaceFile == defaultWorkspaceFile) {
        // A failed speculative read rethrows its IOException here, which computeOrNull logs before
        // returning null.
        val text = speculativeText.await().getOrThrow()
        LightWorkspaceId.getOrCreateWorkspaceId(workspaceFile, text)
      } else {
        // Without this cancellation, coroutineScope would wait for the unused read before
        // returning.
        speculativeText.cancel()
        LightWorkspaceId.getOrCreateWorkspaceId(workspaceFile)
      }
    } ?: return@coroutineScope null
    // For example, machine id "m1" and workspace id "w7" give "m1:w7".
    RdProjectId("$rdMachineId:${workspaceId.value}")
  }

  /**
   * Returns the rd-machine-id of the EEL, picking one out of the EEL common data
   * folder or creating it there. Runs on [Dispatchers.IO].
   */
  suspend fun getOrCreateRemoteRdMachineId(
    eelDescriptor: EelDescriptor,
  ): String = withContext(Dispatchers.IO) {
    val eelDataFolder = EelSystemFolderUtils.getCommonDataFolder(eelDescriptor)
    val rdMachineIdLegacyFile = eelDataFolder.resolve(".rdMachineId")
    // No legacy storage is used for the remote machine id.
    val legacyStorage: RdMachineIdLegacyStorage = NoopRdMachineIdLegacyStorage
    RdMachineId(rdMachineIdLegacyFile, legacyStorage).getOrCreate()
  }

  private val LOG = Logger.getInstance(LightRdProjectId::class.java)
  /**
   * Bounds the whole computation, including the machine-id lookup and any file creation.
   */
  private val TIMEOUT: Duration = 30.toDuration(DurationUnit.SECONDS)
}
