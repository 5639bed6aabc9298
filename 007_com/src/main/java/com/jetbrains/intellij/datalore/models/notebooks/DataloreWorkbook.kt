package com.jetbrains.intellij.datalore.models.notebooks

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * The uploaded form of a new workbook.
 */
@Serializable
data class DataloreWorkbook(val version: String, val data: DataloreWorkbookData) {
  fun toJson(): String = Json.encodeToString(serializer(), this)
}
