package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ObjectNode

/**
 * An output whose JSON has a "metadata" object (display_data, execute_result).
 */
open class JupyterOutputBaseMetadataAware(override val json: ObjectNode) : JupyterMetadataAwareBase(), JupyterOutput {
  override val content: ObjectNode get() = json
}
