package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * Field names of the nbformat version a notebook is written in.
 */
open class JupyterNotebookSchema(val nbformat: Int = 4, val nbformatMinor: Int = 4) {
  open val cellTypeFieldName = "cell_type"
  open val cellSourceFieldName = "source"
  open val cellMetadataFieldName = "metadata"
  open val cellOutputsFieldName = "outputs"
  open val cellExecutionCountFieldName = "execution_count"
  open val cellCollapsedFieldName = "collapsed"
  /** A cell's metadata key, set while the cell runs on a kernel. */
  open val cellIsExecutingMetadataFieldName = "is_executing"
  open val cellFieldName = "cells"
  open val metadataFieldName = "metadata"
  open val kernelSpecFieldName = "kernelspec"
  open val kernelSpecDisplayNameFieldName = "display_name"
  open val kernelSpecLanguageFieldName = "language"
  open val kernelSpecNameFieldName = "name"

  /** The notebook's language as its metadata names it ("language"), if it does. */
  open fun getLanguage(json: ObjectNode): String? = json[metadataFieldName]?.get("language")?.asText()

  /** The text before the first cell marker, kept as a cell in the notebook's metadata. */
  open fun getStemCell(json: ObjectNode): JsonNode? = json[metadataFieldName]?.get("stem_cell")
}
