/*
 * Serializable result holding one frontend-owned editor id, which may be null.
 */
package com.intellij.platform.split.fileEditor

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@Serializable
data class MockBackendBindingResult(
  val mockedBackendEditorId: FrontendOwnedFileEditorId?,
)
