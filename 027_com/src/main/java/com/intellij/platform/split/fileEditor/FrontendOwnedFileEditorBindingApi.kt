/*
 * Declares an RPC interface that binds an existing frontend editor to a backend mirror and
 * releases that mirror editor, plus a registry key string. The remaining functions convert
 * frontend-owned editor ids to and from the Rd model types, descending from editor id to composite
 * id to file id. The outbound direction cannot fail. The inbound direction returns null for an
 * unknown Rd file id kind, and that null propagates up to the editor id.
 */
package com.intellij.platform.split.fileEditor

import com.intellij.platform.rpc.RemoteApiProviderService
import com.jetbrains.rd.ide.model.RdFileEditorCompositeId
import com.jetbrains.rd.ide.model.RdFileEditorId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdFileIdInMem
import com.jetbrains.rd.ide.model.RdFileIdNew
import com.jetbrains.rd.ide.model.RdFileIdOld
import com.jetbrains.rd.ide.model.RdProjectId
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Rpc
interface FrontendOwnedFileEditorBindingApi : RemoteApi<Unit> {
  suspend fun bindExistingFrontendEditorToBackendMirror(request: BindExistingFrontendEditorToBackendMirrorRequest): MockBackendBindingResult

  suspend fun releaseBackendMirrorEditor(request: ReleaseBackendMirrorEditorRequest): Boolean

  companion object {
    /**
     * Looks up the proxy through RemoteApiProviderService on every call instead of caching it.
     */
    suspend fun getInstance(): FrontendOwnedFileEditorBindingApi {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<FrontendOwnedFileEditorBindingApi>())
    }
  }
}

@ApiStatus.Internal
const val FRONTEND_OWNED_FILE_EDITOR_BINDING_ENABLED_REGISTRY_KEY: String = "rdct.frontend.owned.file.editor.binding.enabled"

@ApiStatus.Internal
fun FrontendOwnedFileEditorId.toRdFileEditorId(): RdFileEditorId {
  return RdFileEditorId(
    compositeId = compositeId.toRdFileEditorCompositeId(),
    providerId = providerId,
    index = index,
  )
}

@ApiStatus.Internal
fun RdFileEditorId.toFrontendOwnedFileEditorId(): FrontendOwnedFileEditorId? {
  return FrontendOwnedFileEditorId(
    compositeId = compositeId.toFrontendOwnedFileEditorCompositeId() ?: return null,
    providerId = providerId,
    index = index,
  )
}

private fun FrontendOwnedFileEditorCompositeId.toRdFileEditorCompositeId(): RdFileEditorCompositeId {
  return RdFileEditorCompositeId(
    fileId = fileId.toRdFileId(),
    clientId = clientId,
    index = index,
    projectId = RdProjectId(projectId),
  )
}

private fun RdFileEditorCompositeId.toFrontendOwnedFileEditorCompositeId(): FrontendOwnedFileEditorCompositeId? {
  return FrontendOwnedFileEditorCompositeId(
    fileId = fileId.toFrontendOwnedFileId() ?: return null,
    clientId = clientId,
    index = index,
    projectId = projectId.value,
  )
}

private fun RdFileId.toFrontendOwnedFileId(): FrontendOwnedFileId? {
  return when (this) {
    is RdFileIdOld -> FrontendOwnedFileId.Old(protocol = protocol, path = path)
    is RdFileIdNew -> FrontendOwnedFileId.New(
      backendId = backendId,
      frontendId = frontendId,
      managingFsCreationTimestamp = managingFsCreationTimestamp,
    )
    is RdFileIdInMem -> FrontendOwnedFileId.InMem(descriptor = descriptor)
    else -> null
  }
}

private fun FrontendOwnedFileId.toRdFileId(): RdFileId {
  // There is no else branch because the when must cover every FrontendOwnedFileId subtype, so
  // adding a subtype breaks compilation here until it is handled.
  return when (this) {
    is FrontendOwnedFileId.Old -> RdFileIdOld(protocol = protocol, path = path)
    is FrontendOwnedFileId.New -> RdFileIdNew(
      backendId = backendId,
      frontendId = frontendId,
      managingFsCreationTimestamp = managingFsCreationTimestamp,
    )
    is FrontendOwnedFileId.InMem -> RdFileIdInMem(descriptor = descriptor)
  }
}
