/*
 * Wraps the notebook metadata of a publishing workbook reply, which fromString decodes from JSON
 * text through the shared myJson instance.
 */
package com.jetbrains.intellij.datalore.models

import kotlinx.serialization.Serializable

@Serializable
data class DatalorePublishingWorkbookResponse(
  val notebookMeta: DatalorePublishingNotebookMeta,
) {
  companion object {
    fun fromString(response: String): DatalorePublishingWorkbookResponse {
      return myJson.decodeFromString(serializer(), response)
    }
  }
}
