/*
 * Declares a remote interface for syncing settings files between two sides. A caller can fetch a
 * hashed file list for the first sync, follow a flow of file events, and move file contents as
 * blobs. Reads and writes can be single or batched, while deletes are single. The caller can also
 * mark the first sync as done.
 */
package com.jetbrains.rd.platform.codeWithMe.settings.fileBasedSync

import com.intellij.platform.rpc.RemoteApiProviderService

import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.core.Blob
import fleet.rpc.remoteApiDescriptor

import kotlinx.coroutines.flow.Flow

import org.jetbrains.annotations.ApiStatus

@Rpc
@ApiStatus.Internal
interface FileBasedSettingsSyncApi : RemoteApi<Unit> {
  suspend fun onInitialSyncCompleted()
  suspend fun hasInitialSyncCompletedBefore(): Boolean

  suspend fun getOptionsDirectoryPath(): String

  suspend fun getSettingsFileListForInitialSync(): List<SettingsFileHash>
  suspend fun getSettingsFileEvents(): Flow<SettingsFileEvent>

  suspend fun readSettingsFile(file: String): Blob
  suspend fun readSettingsFiles(files: List<String>): List<Blob>
  suspend fun writeSettingsFile(file: String, blob: Blob)
  suspend fun deleteSettingsFile(file: String)
  suspend fun updateSettingsFiles(settingsFileBlobs: List<SettingsFileBlob>)
  suspend fun createSettingsBackup(): String?
  suspend fun reportSettingsConflicts(files: List<String>)

  companion object {
    // Resolves the remote implementation through the platform provider service. The result is
    // nullable, so callers must handle a missing implementation.
    @JvmStatic
    suspend fun getInstance(): FileBasedSettingsSyncApi? =
      RemoteApiProviderService.resolve(remoteApiDescriptor<FileBasedSettingsSyncApi>())
  }
}
