/*
 * Wraps a typed JSON message passed between the JCEF preview and the IDE, and turns its data into
 * a command that acts on the preview controller. dataAsMessage picks one of four message classes
 * by the type string and binds data to it with Jackson; the caller then invokes processMessage.
 * MessageToJupyter stores the kernel's message id against the JCEF-side fakeMessageId in a shared
 * companion map. The init block of every wrapper built later reads that map and rewrites the
 * parent msg_id of status messages, so a status is only rewritten if its request was processed
 * first. All map access is synchronized on the map.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelController
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewPanelMode

class JupyterJCefWsMessageWithDataWrapper(type: String, val data: JsonNode) : JupyterJCefWsMessageWrapper(type) {

  interface JupyterJCefMessage {
    fun processMessage(controller: JupyterPreviewHtmlPanelController)
  }

  data class MessageLog(val highSeverity: Boolean, val message: String) : JupyterJCefMessage {
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      controller.printToConsole(highSeverity, message)
    }
  }

  /**
   * The JCEF view notifies the IDE on what output is currently situated at the top of the viewport
   */
  data class MessageFocusChanged(
    val cellIndex: Int,
    val cellDistanceFromTheTop: Int,
  ) : JupyterJCefMessage {
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      // Only split view reacts; in any other mode the cast yields null and the message is dropped.
      val mode = controller.mode as? JupyterPreviewPanelMode.SplitView
      mode?.onFocusChanged(cellIndex, cellDistanceFromTheTop)
    }
  }

  data class MessageToJupyter(val commId: String, val messageType: String, val data: JsonNode, val fakeMessageId: String, val cellId: String?) : JupyterJCefMessage {
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      // A null id from the kernel stores no mapping, so later status replies keep the kernel's own
      // id.
      val realMessageId = controller.sendMessageToKernel(commId, messageType, data.toString(),cellId )
      if (realMessageId != null) {
        synchronized(messageIdToFakeMessageId) {
          messageIdToFakeMessageId[realMessageId] = fakeMessageId
        }
      }
    }
  }

  data class ReportSize(val size: Int) : JupyterJCefMessage {
    /**
     * Only inlay mode reacts, and only if its height callback is set.
     */
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      (controller.mode as? JupyterPreviewPanelMode.Inlay)?.onHeightCalculated?.invoke(size)
    }
  }



  private fun <T : JupyterJCefMessage> getData(type: Class<T>): T {
    return jackson.convertValue(data, type)
  }

  /**
   * Unknown types give null instead of an exception, while errors from Jackson binding propagate.
   */
  @JsonIgnore
  fun dataAsMessage(): JupyterJCefMessage? = when (type) {
    "log" -> getData(MessageLog::class.java)
    "focusChanged" -> getData(MessageFocusChanged::class.java)
    "messageToJupyter" -> getData(MessageToJupyter::class.java)
    "reportSize" -> getData(ReportSize::class.java)
    else -> null
  }

  constructor(type: String, data: Boolean) : this(type, jackson.convertValue(data, JsonNode::class.java))

  /**
   * Non-Boolean data must convert to a JSON object, such as a map or data class.
   */
  constructor(type: String, data: Any) : this(type, jackson.convertValue(data, ObjectNode::class.java))

  companion object {
    private val messageIdToFakeMessageId = mutableMapOf<String, String>()
    // Parsing runs the primary constructor, so the status rewrite below applies to every parsed
    // message.
    fun fromString(string: String): JupyterJCefWsMessageWithDataWrapper =
      jackson.readValue(string, JupyterJCefWsMessageWithDataWrapper::class.java)
  }

  // For status messages, replace the kernel's msg_id in parent_header with the original JCEF msg_id,
  // so the JCEF side can tell what the response is for.
  init {
    val msgType = data["msg_type"]

    if (msgType?.textValue() == "status") {
      val parentHeader = data["parent_header"] as? ObjectNode

      parentHeader?.get("msg_id")?.textValue()?.let { messageId ->
        synchronized(messageIdToFakeMessageId) {
          // For example, if kernel id k1 was stored against j7, msg_id becomes j7; unknown ids are
          // left as they are.
          messageIdToFakeMessageId[messageId]?.let {
            parentHeader.put("msg_id", it)
          }
        }
      }
    }
  }
}
