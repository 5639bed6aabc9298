package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.lang.Language
import java.io.Writer

/**
 * A notebook in nbformat: its cells and metadata, the text of its cells as the editor shows it, and its JSON.
 */
interface JupyterNotebook : JupyterMetadataAware<JsonNode> {
  /** The notebook's JSON as read from the file. */
  val json: ObjectNode

  val schema: JupyterNotebookSchema

  /** The text before the first cell marker, kept in the notebook's metadata. */
  val stemCell: JupyterCell?

  /** The kernel the notebook's metadata names. */
  var kernelSpec: JupyterKernelSpec?

  val cells: List<JupyterCell>

  fun getCellBuilder(): JupyterCellBuilder

  fun getOutputsBuilder(): JupyterOutputsBuilder

  /** The language of the notebook's code cells. */
  fun getLanguage(): Language

  fun setStemCell(builder: JupyterCellBuilder)

  fun removeStemCell()

  fun addCell(builder: JupyterCellBuilder, index: Int)

  fun removeCell(index: Int)

  /** The cells as one text, each cell after its marker line. */
  fun asSource(): CharSequence

  /** Writes the notebook as nbformat JSON. */
  fun writeJson(writer: Writer, lineSeparator: String? = null)

  fun addJupyterChangeListener(jupyterChangeListener: JupyterChangeListener)

  fun removeJupyterChangeListener(jupyterChangeListener: JupyterChangeListener)

  fun getJupyterChangeListeners(): List<JupyterChangeListener>

  fun removeAllJupyterChangeListeners()
}
