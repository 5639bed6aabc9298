/*
 * Collects the header fields for an outgoing Jupyter message and turns them into a header object.
 * The constructor supplies defaults: a fresh random UUID as the message id, "username", and a null
 * session and date. The caller may change the mutable fields before calling build.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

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

  override val content = jackson.createObjectNode()

  /**
   * Each call copies the builder's fields into a new header over a fresh object node and stamps
   * the schema's version, so several builds share the same message id.
   */
  override fun build(): JupyterMessageHeader =
    JupyterMessageHeaderBase(jackson.createObjectNode(), schema.JupyterProtocolHeaderSchema()).apply {
      messageId = this@JupyterMessageHeaderBuilderBase.messageId
      username = this@JupyterMessageHeaderBuilderBase.username
      session = this@JupyterMessageHeaderBuilderBase.session
      date = this@JupyterMessageHeaderBuilderBase.date
      messageType = this@JupyterMessageHeaderBuilderBase.messageType
      version = this@JupyterMessageHeaderBuilderBase.schema.version
    }
}
