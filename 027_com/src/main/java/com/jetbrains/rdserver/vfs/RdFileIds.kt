package com.jetbrains.rdserver.vfs

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdFileIdOld

/**
 * The host's file a client names: by its file system and path (the ids the host's file system binds for a session
 * are kept by BackendVirtualFileSystemHost, which is not built: none of them is found).
 */
@Suppress("UNUSED_PARAMETER")
fun fromModel(fileId: RdFileId, session: ClientAppSession): VirtualFile? = when (fileId) {
  is RdFileIdOld -> VirtualFileManager.getInstance().getFileSystem(fileId.protocol)?.findFileByPath(fileId.path)
  else -> null
}
