package com.intellij.platform.split.fileEditor

import com.intellij.platform.rpc.RemoteApiProviderService
import fleet.rpc.RemoteApi
import fleet.rpc.Rpc
import fleet.rpc.remoteApiDescriptor
import org.jetbrains.annotations.ApiStatus

/**
 * Both sides must share this interface; changing a signature breaks calls between them.
 */
@ApiStatus.Internal
@Rpc
interface FrontendOwnedFileEditorBindingApi : RemoteApi<Unit> {
  suspend fun bindExistingFrontendEditorToBackendMirror(request: BindExistingFrontendEditorToBackendMirrorRequest): MockBackendBindingResult

  suspend fun releaseBackendMirrorEditor(request: ReleaseBackendMirrorEditorRequest): Boolean

  companion object {
    /**
     * Suspends because resolving the remote proxy does; callers need a coroutine.
     */
    suspend fun getInstance(): FrontendOwnedFileEditorBindingApi {
      return RemoteApiProviderService.resolve(remoteApiDescriptor<FrontendOwnedFileEditorBindingApi>())
    }
  }
}
