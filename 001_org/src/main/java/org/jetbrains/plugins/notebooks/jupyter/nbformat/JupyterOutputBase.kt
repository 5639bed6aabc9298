/*
 * Wraps one output's nbformat JSON; outputType reads its "output_type" field, or null when the
 * field is absent.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.fasterxml.jackson.databind.node.ObjectNode

open class JupyterOutputBase(override val json: ObjectNode) : JupyterOutput {
  val outputType: String? get() = json["output_type"]?.asText()
}
