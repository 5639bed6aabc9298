package com.jetbrains.intellij.datalore.models.notebooks

import com.jetbrains.intellij.datalore.models.DatalorePyPackageInfo
import kotlinx.serialization.Serializable

/**
 * The sheets, the project files (path to Base64 content) and the packages of a new workbook.
 */
@Serializable
data class DataloreWorkbookData(val sheets: List<DataloreWorkbookSheet>,
                                val attachments: Map<String, String>,
                                val packages: List<DatalorePyPackageInfo>) {
  constructor(sheets: Collection<DataloreWorkbookSheet>,
              attachments: Map<String, String>,
              packages: List<DatalorePyPackageInfo>) : this(sheets.toList(), attachments, packages)
}
