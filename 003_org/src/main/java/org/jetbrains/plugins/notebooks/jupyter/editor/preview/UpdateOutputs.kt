/*
 * Front-end message carrying output ids to remove, outputs to add and JavaScript strings.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview

import java.util.UUID

class UpdateOutputs(val remove: Array<UUID>, val add: Array<Output>, val js: Array<String>) : BackToFrontMessage {
  override val type: String = "backFrontUpdateOutputs"
}
