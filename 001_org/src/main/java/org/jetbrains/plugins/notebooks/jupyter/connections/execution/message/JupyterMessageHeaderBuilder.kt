/*
 * Collects header fields under a protocol schema until build; the message id is read-only, the
 * other fields settable.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

interface JupyterMessageHeaderBuilder {
  val messageId: String
  var username: String
  var session: String?
  var date: String?
  var messageType: JupyterMessageType
  val schema: JupyterProtocolSchema

  fun build(): JupyterMessageHeader
}
