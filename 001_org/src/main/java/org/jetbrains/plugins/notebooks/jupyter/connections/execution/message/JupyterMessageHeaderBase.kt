/*
 * Presents a header as typed properties over a JSON object. Each property reads and writes the
 * field whose name the header schema supplies, so the JSON object is the only state and toString
 * shows exactly what the setters wrote.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.diagnostic.Logger

import java.lang.invoke.MethodHandles

import org.jetbrains.plugins.notebooks.jackson

class JupyterMessageHeaderBase(
  override val json: ObjectNode,
  private val schema: JupyterProtocolSchema.JupyterProtocolHeaderSchema
) : JupyterMessageHeader {

  override var messageId: String
    get() = json[schema.messageIdFieldName].asText()
    set(value) { json.put(schema.messageIdFieldName, value) }

  override var username: String
    get() = json[schema.usernameFieldName].asText()
    set(value) { json.put(schema.usernameFieldName, value) }

  override var session: String?
    get() = json[schema.sessionFieldName].asText()
    set(value) {
      // A null session is ignored, which leaves any value already stored in the JSON in place.
      if (value != null) json.put(schema.sessionFieldName, value)
    }

  override var date: String?
    get() = json[schema.dateFieldName].asText()
    set(value) { json.put(schema.dateFieldName, value) }

  /**
   * The getter upper-cases the stored text and looks it up among the enum constants. Any text that
   * matches none of them logs the whole header and yields NONE instead of throwing. The setter
   * stores the enum's value string.
   */
  override var messageType: JupyterMessageType
    get() = try { JupyterMessageType.valueOf(json[schema.messageTypeFieldName].asText().toUpperCase()) } 
            catch (e: Exception) { LOG.warn("Message of unknown type: $json"); JupyterMessageType.NONE }
    set(value) = json.put(schema.messageTypeFieldName, value.value).let { }

  override var version: String?
    get() = json[schema.versionFieldName].asText()
    set(value) { if(value != null) json.put(schema.versionFieldName, value) }

  override fun toString(): String = jackson.writeValueAsString(json)

  companion object {
    val LOG: Logger = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
