package com.intellij.platform.split.fileEditor

import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

/**
 * Identifies a file editor owned by the frontend by its [compositeId], the string [providerId]
 * of its provider and its [index].
 */
@ApiStatus.Internal
@Serializable
data class FrontendOwnedFileEditorId(
  val compositeId: FrontendOwnedFileEditorCompositeId,
  val providerId: String,
  val index: Int,
)
