/*
 * Serializable value type bundling a file id, client id, integer index and project id.
 */
package com.intellij.platform.split.fileEditor

import kotlinx.serialization.Serializable

import org.jetbrains.annotations.ApiStatus

/**
 * Data-class equality and hashing cover all four fields, so instances differing only in index are
 * unequal.
 */
@ApiStatus.Internal
@Serializable
data class FrontendOwnedFileEditorCompositeId(
  val fileId: FrontendOwnedFileId,
  val clientId: String,
  val index: Int,
  val projectId: String,
)
