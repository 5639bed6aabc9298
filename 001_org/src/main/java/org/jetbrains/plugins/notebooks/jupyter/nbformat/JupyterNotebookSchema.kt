package org.jetbrains.plugins.notebooks.jupyter.nbformat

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
  open val kernelSpecDisplayNameFieldName = "display_name"
  open val kernelSpecLanguageFieldName = "language"
  open val kernelSpecNameFieldName = "name"
}
