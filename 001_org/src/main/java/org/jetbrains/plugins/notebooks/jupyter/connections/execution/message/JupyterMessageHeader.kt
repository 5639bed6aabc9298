/*
 * A message header's fields together with its JSON form; session, date and version may be null.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode

interface JupyterMessageHeader {
  val json: ObjectNode
  var messageId: String
  var username: String
  var session: String?
  var date: String?
  var messageType: JupyterMessageType
  var version: String?
}
