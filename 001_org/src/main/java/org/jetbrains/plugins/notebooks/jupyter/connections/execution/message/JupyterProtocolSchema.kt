/*
 * Holds the JSON key names of a message's top-level fields and, in the inner class, its header's;
 * version and dateWithTimezone are kept as passed.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/**
 * Field names of the messaging protocol of the given version.
 */
class JupyterProtocolSchema(val version: String, val dateWithTimezone: Boolean = false) {
  val headerFieldName = "header"
  val parentHeaderFieldName = "parent_header"
  val contentFieldName = "content"
  val channelFieldsName = "channel"

  /**
   * Inner, so each instance needs an enclosing schema.
   */
  inner class JupyterProtocolHeaderSchema {
    val messageIdFieldName = "msg_id"
    val usernameFieldName = "username"
    val sessionFieldName = "session"
    val dateFieldName = "date"
    val messageTypeFieldName = "msg_type"
    val versionFieldName = "version"
  }
}
