package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.fileEditor.impl.FrontendOwnedBackendMirrorFileDescriptor
import com.intellij.openapi.vfs.VirtualFileManager
import java.nio.charset.StandardCharsets
import java.util.Base64

private const val FRONTEND_OWNED_BACKEND_MIRROR_PATH_VERSION: String = "1"

fun frontendOwnedBackendMirrorVirtualFileSystem(): FrontendOwnedBackendMirrorVirtualFileSystem? =
  VirtualFileManager.getInstance().getFileSystem("frontend-owned-backend-mirror") as? FrontendOwnedBackendMirrorVirtualFileSystem

// Expected path: <version>/<url-safe base64 namespace>/<url-safe base64 id>
internal fun parseFrontendOwnedBackendMirrorPath(path: String): FrontendOwnedBackendMirrorIdentity? {
  val parts = path.split('/')
  // Exactly three segments with the current version first; an extra slash, a missing part or
  // another version gives null.
  if (parts.size != 3 || parts[0] != FRONTEND_OWNED_BACKEND_MIRROR_PATH_VERSION) return null
  val namespace = decodePathSegment(parts[1]) ?: return null
  if (namespace.isBlank()) return null
  val id = decodePathSegment(parts[2]) ?: return null
  if (id.isBlank()) return null
  return FrontendOwnedBackendMirrorIdentity(namespace = namespace, id = id)
}

private fun decodePathSegment(value: String): String? {
  // Invalid Base64 throws and is turned into null; bytes that are not valid UTF-8 are replaced,
  // not rejected.
  return runCatching {
    String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8)
  }.getOrNull()
}

internal fun mirrorFileName(descriptor: FrontendOwnedBackendMirrorFileDescriptor): String {
  val presentableName = descriptor.presentableName.trim()
  return if (presentableName.isNotEmpty()) {
    // Separators become underscores so the name stays one path component.
    presentableName.replace('/', '_').replace('\\', '_')
  }
  else {
    fallbackMirrorFileName(FrontendOwnedBackendMirrorIdentity(descriptor.namespace, descriptor.id))
  }
}

internal fun fallbackMirrorFileName(identity: FrontendOwnedBackendMirrorIdentity): String {
  return identity.id.replace('/', '_').replace('\\', '_')
}
