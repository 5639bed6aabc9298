/*
 * Serializable request pairing a project id with a frontend-owned editor id; unlike the binding
 * result, both fields are non-null.
 */
package com.intellij.platform.split.fileEditor

import com.intellij.platform.project.ProjectId
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class ReleaseBackendMirrorEditorRequest(
  val projectId: ProjectId,
  val mockedBackendEditorId: FrontendOwnedFileEditorId,
)
