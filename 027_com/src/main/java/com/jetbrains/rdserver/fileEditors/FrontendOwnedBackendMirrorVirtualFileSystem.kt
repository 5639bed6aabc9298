/*
 * Non-physical file system for the "frontend-owned-backend-mirror" protocol that keeps one mirror
 * file per path in a concurrent map. A path must parse into an identity before a file is created,
 * so malformed paths return null and never enter the cache. findFileByPath creates files named
 * from the id. getOrCreateFile also applies the descriptor's name and icon on every call.
 * Top-level helpers find this file system through VirtualFileManager, parse paths and derive file
 * names with separators replaced.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.FrontendOwnedBackendMirrorFileDescriptor
import com.intellij.openapi.fileEditor.impl.toFrontendOwnedBackendMirrorPathOrNull
import com.intellij.openapi.vfs.DeprecatedVirtualFileSystem
import com.intellij.openapi.vfs.NonPhysicalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
internal class FrontendOwnedBackendMirrorVirtualFileSystem : DeprecatedVirtualFileSystem(), NonPhysicalFileSystem {
  private val filesByPath = ConcurrentHashMap<String, FrontendOwnedBackendMirrorVirtualFile>()

  override fun getProtocol(): String = "frontend-owned-backend-mirror"

  override fun findFileByPath(path: String): VirtualFile? {
    val identity = parseFrontendOwnedBackendMirrorPath(path) ?: return null
    // computeIfAbsent makes concurrent lookups of the same path share a single file object.
    return filesByPath.computeIfAbsent(path) {
      FrontendOwnedBackendMirrorVirtualFile(
        ownerFileSystem = this,
        path = path,
        name = identity.fallbackMirrorFileName(),
      )
    }
  }

  /**
   * There is no backing storage, so refresh does nothing and refreshAndFindFileByPath is a plain
   * lookup.
   */
  override fun refresh(asynchronous: Boolean) = Unit

  override fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)

  fun getOrCreateFile(descriptor: FrontendOwnedBackendMirrorFileDescriptor): FrontendOwnedBackendMirrorVirtualFile? {
    val path = descriptor.toFrontendOwnedBackendMirrorPathOrNull() ?: return null
    val identity = parseFrontendOwnedBackendMirrorPath(path) ?: return null
    // The update runs for cached files too, so repeating a descriptor refreshes the name and icon.
    return filesByPath.computeIfAbsent(path) {
      FrontendOwnedBackendMirrorVirtualFile(
        ownerFileSystem = this,
        path = path,
        name = identity.fallbackMirrorFileName(),
      )
    }.also { it.updateFromDescriptor(descriptor) }
  }
}

private const val FRONTEND_OWNED_BACKEND_MIRROR_PATH_VERSION: String = "1"

internal fun frontendOwnedBackendMirrorVirtualFileSystem(): FrontendOwnedBackendMirrorVirtualFileSystem? =
  VirtualFileManager.getInstance().getFileSystem("frontend-owned-backend-mirror") as? FrontendOwnedBackendMirrorVirtualFileSystem

// Expected path: <version>/<url-safe base64 namespace>/<url-safe base64 id>
internal fun parseFrontendOwnedBackendMirrorPath(path: String): FrontendOwnedBackendMirrorIdentity? {
  val parts = path.split('/')
  // For example, "1/x/y" passes this check, while "2/x/y" or "1/x" returns null.
  if (parts.size != 3 || parts[0] != FRONTEND_OWNED_BACKEND_MIRROR_PATH_VERSION) return null
  val namespace = decodePathSegment(parts[1]) ?: return null
  // A segment that decodes to a blank string is rejected just like one that fails to decode.
  if (namespace.isBlank()) return null
  val id = decodePathSegment(parts[2]) ?: return null
  if (id.isBlank()) return null
  return FrontendOwnedBackendMirrorIdentity(namespace = namespace, id = id)
}

/**
 * Malformed Base64 throws IllegalArgumentException, which runCatching turns into null. Bytes that
 * are not valid UTF-8 are replaced with substitute characters rather than failing.
 */
private fun decodePathSegment(value: String): String? {
  return runCatching {
    String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8)
  }.getOrNull()
}

/**
 * For example, the presentable name " src/Main.kt " becomes "src_Main.kt"; a blank presentable
 * name falls back to the id.
 */
internal fun FrontendOwnedBackendMirrorFileDescriptor.mirrorFileName(): String {
  val presentableName = presentableName.trim()
  return if (presentableName.isNotEmpty()) {
    presentableName.replace('/', '_').replace('\\', '_')
  }
  else {
    FrontendOwnedBackendMirrorIdentity(namespace, id).fallbackMirrorFileName()
  }
}

/**
 * Both slash kinds become underscores so the name holds no separator; id "a\b" gives "a_b".
 */
internal fun FrontendOwnedBackendMirrorIdentity.fallbackMirrorFileName(): String {
  return id.replace('/', '_').replace('\\', '_')
}
