/*
 * Serializable request naming a project, a frontend-owned mirror file descriptor and a frontend
 * editor id, passed to the RPC bind call.
 */
package com.intellij.platform.split.fileEditor

import com.intellij.openapi.fileEditor.impl.FrontendOwnedBackendMirrorFileDescriptor
import com.intellij.platform.project.ProjectId
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@ApiStatus.Internal
data class BindExistingFrontendEditorToBackendMirrorRequest(
  val projectId: ProjectId,
  val mirrorFile: FrontendOwnedBackendMirrorFileDescriptor,
  val frontendEditorId: String,
)
