package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.FrontendOwnedBackendMirrorFileDescriptor
import com.intellij.openapi.fileEditor.impl.toFrontendOwnedBackendMirrorPathOrNull
import com.intellij.openapi.vfs.DeprecatedVirtualFileSystem
import com.intellij.openapi.vfs.NonPhysicalFileSystem
import com.intellij.openapi.vfs.VirtualFile

import java.util.concurrent.ConcurrentHashMap

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class FrontendOwnedBackendMirrorVirtualFileSystem : DeprecatedVirtualFileSystem(), NonPhysicalFileSystem {
  /**
   * One file object per path, so repeated lookups return the same instance.
   */
  private val filesByPath = ConcurrentHashMap<String, FrontendOwnedBackendMirrorVirtualFile>()

  override fun getProtocol(): String = "frontend-owned-backend-mirror"

  override fun findFileByPath(path: String): VirtualFile? {
    // Paths that do not parse return null without creating an entry.
    val identity = parseFrontendOwnedBackendMirrorPath(path) ?: return null
    // A file created here starts with the fallback name until a descriptor is applied.
    return filesByPath.computeIfAbsent(path) {
      FrontendOwnedBackendMirrorVirtualFile(
        ownerFileSystem = this,
        path = path,
        name = identity.fallbackMirrorFileName(),
      )
    }
  }

  /**
   * Mirror files have no backing storage to refresh.
   */
  override fun refresh(asynchronous: Boolean) = Unit

  override fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

  fun getOrCreateFile(descriptor: FrontendOwnedBackendMirrorFileDescriptor): FrontendOwnedBackendMirrorVirtualFile? {
    val path = descriptor.toFrontendOwnedBackendMirrorPathOrNull() ?: return null
    val identity = parseFrontendOwnedBackendMirrorPath(path) ?: return null
    // updateFromDescriptor runs for cached files as well as new ones, so every call reapplies the
    // descriptor's name and icon.
    return filesByPath.computeIfAbsent(path) {
      FrontendOwnedBackendMirrorVirtualFile(
        ownerFileSystem = this,
        path = path,
        name = identity.fallbackMirrorFileName(),
      )
    }.also { it.updateFromDescriptor(descriptor) }
  }
}
