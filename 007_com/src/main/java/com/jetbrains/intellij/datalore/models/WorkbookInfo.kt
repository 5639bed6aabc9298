package com.jetbrains.intellij.datalore.models

import com.jetbrains.intellij.datalore.api.DataloreRequests

/**
 * A workbook created from the project: its ids at the service, and the name it was given.
 */
class WorkbookInfo(var rootId: String = "", var fileId: String = "") {
  var name: String? = null

  /**
   * The id under which the service syncs the workbook: "rootId/fileId".
   */
  val syncId: String get() = "$rootId/$fileId"

  val url: String get() = DataloreRequests.getWorkbookUrl(rootId, fileId)
}
