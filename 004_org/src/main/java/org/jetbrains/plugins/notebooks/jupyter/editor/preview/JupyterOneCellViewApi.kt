package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.fasterxml.jackson.databind.JsonNode

/**
 * Accepts one cell's data as a Jackson JSON tree.
 */
interface JupyterOneCellViewApi {
  fun setOneCell(cellData: JsonNode)
}
