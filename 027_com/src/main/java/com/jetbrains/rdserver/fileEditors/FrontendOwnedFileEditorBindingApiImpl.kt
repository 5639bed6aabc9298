/*
 * Serves two remote calls, one binding an existing frontend editor to a backend mirror editor and
 * one releasing it later, both gated by the same registry flag. Each call resolves the request's
 * project, then the current client session, and hands the work to that session's
 * GuestFileEditorManager; any failed lookup ends the call early.
 */
package com.jetbrains.rdserver.fileEditors

import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.util.registry.RegistryManager
import com.intellij.platform.project.findProjectOrNull
import com.intellij.platform.split.fileEditor.BindExistingFrontendEditorToBackendMirrorRequest
import com.intellij.platform.split.fileEditor.FrontendOwnedFileEditorBindingApi
import com.intellij.platform.split.fileEditor.MockBackendBindingResult
import com.intellij.platform.split.fileEditor.ReleaseBackendMirrorEditorRequest

internal class FrontendOwnedFileEditorBindingApiImpl : FrontendOwnedFileEditorBindingApi {
  override suspend fun bindExistingFrontendEditorToBackendMirror(request: BindExistingFrontendEditorToBackendMirrorRequest): MockBackendBindingResult {
    val registry = RegistryManager.getInstanceAsync()
    // The flag is read on every call. When it is off, the result wraps null, the same value each
    // later failed lookup returns, so a caller cannot tell which step stopped the binding.
    if (!registry.`is`("rdct.frontend.owned.file.editor.binding.enabled")) return MockBackendBindingResult(null)
    val project = request.projectId.findProjectOrNull() ?: return MockBackendBindingResult(null)
    val session = ClientSessionsUtil.getCurrentSessionOrNull(project) ?: return MockBackendBindingResult(null)
    val fileSystem = frontendOwnedBackendMirrorVirtualFileSystem() ?: return MockBackendBindingResult(null)
    // The mirror file is created if absent; a null here ends the call before the editor manager is
    // touched.
    val file = fileSystem.getOrCreateFile(request.mirrorFile) ?: return MockBackendBindingResult(null)
    return MockBackendBindingResult(
      GuestFileEditorManager.getInstance(session)
        .bindExistingFrontendEditorToMockedBackendEditor(file, request.frontendEditorId)
    )
  }

  override suspend fun releaseBackendMirrorEditor(request: ReleaseBackendMirrorEditorRequest): Boolean {
    val registry = RegistryManager.getInstanceAsync()
    if (!registry.`is`("rdct.frontend.owned.file.editor.binding.enabled")) return false
    val project = request.projectId.findProjectOrNull() ?: return false
    val session = ClientSessionsUtil.getCurrentSessionOrNull(project) ?: return false
    // Release returns false when the flag is off or the project or session is missing; otherwise
    // it returns the manager's own answer.
    return GuestFileEditorManager.getInstance(session)
      .releaseMockedBackendEditor(request.mockedBackendEditorId)
  }
}
