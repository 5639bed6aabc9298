package org.jetbrains.plugins.notebooks.jupyter.nbformat

import java.io.Writer

/**
 * A notebook in nbformat: its cells and metadata, the text of its cells as the editor shows it, and its JSON.
 */
interface JupyterNotebook {
  /** The kernel the notebook's metadata names. */
  val kernelSpec: JupyterKernelSpec?

  /** The cells as one text, each cell after its marker line. */
  fun asSource(): CharSequence

  /** Writes the notebook as nbformat JSON. */
  fun writeJson(writer: Writer, lineSeparator: String? = null)
}
