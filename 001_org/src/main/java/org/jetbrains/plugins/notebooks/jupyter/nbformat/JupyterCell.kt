package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.lang.Language

/**
 * One cell of a notebook, read and written in place in the notebook's JSON.
 */
interface JupyterCell : JupyterMetadataAware<JsonNode> {
  /** The language of the cell's source: the notebook's for code, Markdown for markdown, none for raw. */
  val language: Language?
  var cellType: JupyterCellType
  var executionCount: Int?
  var isExecuting: Boolean
  var collapsed: Boolean
  var source: CharSequence
  val content: ObjectNode

  fun getOutputs(): JupyterOutputs?

  fun setOutputs(value: JupyterOutputs?)

  fun asJson(): CharSequence
}

/** The cell's outputs, read and written through getOutputs/setOutputs. */
var JupyterCell.outputs: JupyterOutputs?
  get() = getOutputs()
  set(value) = setOutputs(value)
