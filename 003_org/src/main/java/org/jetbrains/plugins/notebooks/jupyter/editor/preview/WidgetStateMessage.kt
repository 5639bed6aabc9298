/*
 * Front-end message tagged backFrontWidgetState that carries a widget state JSON tree.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import com.fasterxml.jackson.databind.JsonNode

data class WidgetStateMessage(val state: JsonNode) : BackToFrontMessage {
  override val type: String = "backFrontWidgetState"
}
