/*
 * Builder that holds header fields with defaults (a random UUID id and a fixed username) and
 * copies them into a fresh JupyterMessageHeaderBase.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

import java.util.UUID

import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAwareBase

open class JupyterMessageHeaderBuilderBase(
  override val messageId: String = UUID.randomUUID().toString(),
  override var username: String = "username",
  override var session: String? = null,
  override var date: String? = null,
  override var messageType: JupyterMessageType,
  override val schema: JupyterProtocolSchema
) : JupyterMetadataAwareBase(), JupyterMessageHeaderBuilder {

  /**
   * Each call creates a new JSON object, so headers built separately share no state. The version
   * always comes from the schema, not from a constructor argument.
   */
  override fun build(): JupyterMessageHeader =
    JupyterMessageHeaderBase(
      jackson.createObjectNode(), 
      schema.JupyterProtocolHeaderSchema()
    ).also {
      // messageId is fixed when the builder is constructed, so repeated build calls on one builder
      // give headers with the same id.
      it.messageId = this.messageId
      it.username = this.username
      it.session = this.session
      it.date = this.date
      it.messageType = this.messageType
      it.version = this.schema.version
    }

  override val content: ObjectNode = jackson.createObjectNode()
}
