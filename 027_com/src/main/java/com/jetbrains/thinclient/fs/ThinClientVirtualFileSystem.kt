/*
 * Registers the "cwm" virtual file system and forwards its lookups, refreshes and content requests
 * to ThinClientVirtualFileManager.
 */
package com.jetbrains.thinclient.fs

import com.intellij.openapi.vfs.DeprecatedVirtualFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rd.ide.model.RdFileId
import java.io.InputStream

class ThinClientVirtualFileSystem : DeprecatedVirtualFileSystem() {
  init {
    // Event propagation starts as soon as the file system is constructed.
    startEventPropagation()
  }

  companion object {
    const val PROTOCOL = "cwm"

    fun getInstance(): ThinClientVirtualFileSystem {
      // The cast throws if the file system registered under this protocol has a different type.
      val protocol: ThinClientVirtualFileSystem = VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as ThinClientVirtualFileSystem
      return protocol
    }
  }

  /**
   * The manager is resolved lazily on first use, not while the file system is constructed.
   */
  private val manager by lazy { ThinClientVirtualFileManager.getInstance() }

  override fun getProtocol(): String = PROTOCOL

  override fun findFileByPath(path: String): VirtualFile? {
    return manager.findFileByPathSync(path)
  }

  override fun refresh(asynchronous: Boolean) {
    // The asynchronous flag is ignored, so the same manager refresh runs either way.
    manager.refresh()
  }

  override fun refreshAndFindFileByPath(path: String): VirtualFile? {
    // The refresh runs before the lookup so that the lookup sees the refreshed state.
    refresh(false)
    return findFileByPath(path)
  }

  fun getInputStream(fileId: RdFileId): InputStream {
    return manager.getInputStream(fileId)
  }

  suspend fun requestFileContentAsync(fileId: RdFileId, forceUpdate: Boolean, forceVfsRefresh: Boolean) {
    return manager.requestFileContentAsync(fileId, forceUpdate, forceVfsRefresh)
  }
}
