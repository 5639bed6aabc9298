/*
 * Splits a sync id on "/" into a root id and a file id, and keeps the patch alongside them.
 */
package com.jetbrains.intellij.datalore.models

import com.intellij.openapi.util.NlsSafe

data class DataloreSyncWorkbookContext(
  @NlsSafe val rootId: String,
  @NlsSafe val fileId: String,
  val patch: String
) {
  companion object {
    fun create(syncId: String, patch: String): DataloreSyncWorkbookContext {
      val rootId = getRootId(syncId)
      val fileId = getFileId(syncId)
      return DataloreSyncWorkbookContext(rootId, fileId, patch)
    }

    /**
     * A missing part becomes an empty string, so "a" gives root "a" and file "".
     */
    private fun getRootId(syncId: String): String = syncId.split("/").getOrNull(0) ?: ""

    /**
     * Segments after the second are dropped, so "r/f/x" gives file id "f".
     */
    private fun getFileId(syncId: String): String = syncId.split("/").getOrNull(1) ?: ""
  }
}
