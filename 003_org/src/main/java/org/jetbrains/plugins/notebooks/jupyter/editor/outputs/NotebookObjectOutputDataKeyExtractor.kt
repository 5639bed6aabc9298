/*
 * Declares a pluggable conversion from a JSON output object to an output data key, with
 * implementations found through an extension point.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.outputs

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.extensions.ExtensionPointName
import org.jetbrains.plugins.notebooks.visualization.outputs.NotebookOutputDataKey

/**
 * Extract [NotebookOutputDataKey] based on [dataObject] JSON node.
 */
interface NotebookObjectOutputDataKeyExtractor {
  /**
   * Returns null when the object yields no key; executionCount may be null.
   */
  fun extractKey(dataObject: ObjectNode, executionCount: Int?): NotebookOutputDataKey?

  companion object {
    // Implementations are registered under this extension point id and looked up through EP_NAME.
    val EP_NAME =
      ExtensionPointName.create<NotebookObjectOutputDataKeyExtractor>(
        "org.jetbrains.plugins.notebooks.editor.outputs.notebookObjectOutputDataKeyExtractor")
  }
}
