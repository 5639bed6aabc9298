/*
 * Collects Jupyter message header fields, defaulting the message id to a fresh random UUID and the
 * username to a fixed placeholder; build() copies them into a new header backed by an empty JSON
 * object.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.google.gson.JsonObject
import java.util.UUID
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAwareBase

open class JupyterMessageHeaderBuilderBase(
  override val messageId: String = UUID.randomUUID().toString(),
  override var username: String = "username",
  override var session: String? = null,
  override var date: String? = null,
  override var messageType: JupyterMessageType,
  override val schema: JupyterProtocolSchema
) : JupyterMetadataAwareBase(), JupyterMessageHeaderBuilder {
  override val content: JsonObject = JsonObject()

  override fun build(): JupyterMessageHeader = JupyterMessageHeaderBase(JsonObject(), schema.JupyterProtocolHeaderSchema()).also {
    it.messageId = messageId
    it.username = username
    it.session = session
    it.date = date
    it.messageType = messageType
    // The version always comes from the schema, not from a field the caller can set.
    it.version = schema.version
  }
}
