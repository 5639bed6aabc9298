package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.lang.Language

/**
 * Collects a new cell's fields and metadata; [build] makes the cell.
 */
interface JupyterCellBuilder : JupyterMetadataAware<JsonNode> {
  var cellType: JupyterCellType
  var language: Language?
  var executionCount: Int?
  var collapsed: Boolean
  var source: CharSequence

  /** Whether cells built here may go into a notebook of [notebookSchema]. */
  fun isCompatible(notebookSchema: JupyterNotebookSchema): Boolean

  fun build(): JupyterCell
}
