/*
 * Holds the parts of an outgoing message (header, parent header, buffers, content and channel) as
 * mutable fields, and assembles them into a JupyterMessage on build.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

import org.jetbrains.plugins.notebooks.jackson

open class JupyterMessageBuilderBase(
  override var header: JupyterMessageHeader,
  override var parentHeader: JupyterMessageHeader? = null,
  override var buffers: List<ByteArray> = emptyList(),
  override var content: ObjectNode,
  override var channel: JupyterMessageChannel,
  override val schema: JupyterProtocolSchema
) : JupyterMessageBuilder {
  /**
   * Starts from an empty JSON object and fills it through the message's own setters, so the
   * resulting JSON layout is decided by JupyterMessageBase and the schema.
   */
  override fun build(): JupyterMessage =
    JupyterMessageBase(
      jackson.createObjectNode(), buffers, schema
    ).also {
      it.header = header
      it.parentHeader = parentHeader
      it.messageContent = content
      it.channel = channel
    }
}
