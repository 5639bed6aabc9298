/*
 * The fields of an outgoing Jupyter message, all settable except the protocol schema; build
 * assembles them into a JupyterMessage.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

interface JupyterMessageBuilder {
  var header: JupyterMessageHeader
  var parentHeader: JupyterMessageHeader?
  var buffers: List<ByteArray>
  var content: ObjectNode
  var channel: JupyterMessageChannel
  val schema: JupyterProtocolSchema

  fun build(): JupyterMessage
}
