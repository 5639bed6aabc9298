package com.intellij.platform.split.fileEditor

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * The file of a frontend-owned editor, in the three forms an RdFileId takes: a protocol and path, the backend's and
 * frontend's file ids, or an in-memory file's descriptor. Sent over RPC inside [FrontendOwnedFileEditorCompositeId].
 */
@ApiStatus.Internal
@Serializable
sealed class FrontendOwnedFileId {
  @Serializable
  data class Old(val protocol: String, val path: String) : FrontendOwnedFileId()

  @Serializable
  data class New(val backendId: Int, val frontendId: Int, val managingFsCreationTimestamp: Long) : FrontendOwnedFileId()

  @Serializable
  data class InMem(val descriptor: String) : FrontendOwnedFileId()
}
