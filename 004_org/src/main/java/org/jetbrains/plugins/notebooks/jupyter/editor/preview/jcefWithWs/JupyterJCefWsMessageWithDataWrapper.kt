package org.jetbrains.plugins.notebooks.jupyter.editor.preview.jcefWithWs

import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import kotlin.math.ceil
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewHtmlPanelController
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewPanelMode

/**
 * Represents a message with data sent via WebSocket.
 *
 * @property type The type of the message.
 * @property data The JSON data nodes associated with the message.
 */
class JupyterJCefWsMessageWithDataWrapper internal constructor(type: String, val data: JsonNode) : JupyterJCefWsMessageWrapper(type) {

  /**
   * Mutates data in place. Only status messages whose parent msg_id was recorded by
   * MessageToJupyter change; everything else passes through untouched.
   */
  init {
    // Status messages carry the real message id in their parent header;
    // replace it with the fake id the front end knows
    data["msg_type"]?.let {
      if (it.textValue() == "status") {
        (data["parent_header"] as? ObjectNode)?.let {
          if (it["msg_id"]?.textValue() != null) {
            // The map is shared by all instances and written in MessageToJupyter, so every read
            // and write takes its lock.
            synchronized(messageIdToFakeMessageId) {
              // The entry is kept after use, so every later status for the same request gets the
              // same fake id.
              messageIdToFakeMessageId[it["msg_id"]!!.textValue()]?.let { previousId ->
                it.put("msg_id", previousId)
              }
            }
          }
        }
      }
    }
  }


  /**
   * Convenience constructor that converts a Jackson readable POJO to a Json node.
   */
  internal constructor(type: String, data: Any) : this(type, jackson.convertValue(data, ObjectNode::class.java))
  /**
   * The Any overload converts to ObjectNode, which a bare boolean cannot become; this one keeps it
   * as a scalar JsonNode.
   */
  internal constructor(type: String, data: Boolean) : this(type, jackson.convertValue(data, JsonNode::class.java) as JsonNode)

  private fun <T> getData(type: Class<T>): T {
    return jackson.convertValue(data, type)
  }

  companion object {
    fun fromString(string: String): JupyterJCefWsMessageWithDataWrapper {
      return jackson.readValue(string, JupyterJCefWsMessageWithDataWrapper::class.java)
    }

    /**
     * This map maps the real message id (used by the Jupyter kernel) to the fake message id (used in the HTML code)
     */
    private val messageIdToFakeMessageId = mutableMapOf<String, String>()
  }

  @JsonIgnore
  fun dataAsMessage(): JupyterJCefMessage? {
    // Unknown types yield null instead of throwing, so callers must skip them.
    val cls = when (type) {
      "messageToJupyter" -> MessageToJupyter::class
      "log" -> MessageLog::class
      "reportSize" -> ReportSize::class
      "focusChanged" -> MessageFocusChanged::class
      else -> return null
    }
    return getData(cls.java)
  }

  interface JupyterJCefMessage {
    fun processMessage(controller: JupyterPreviewHtmlPanelController)
  }

  data class MessageToJupyter(
    val commId: String,
    val messageType: String,
    val data: JsonNode,
    val fakeMessageId: String, // message id used by the front end
    val cellId: String?
  ) : JupyterJCefMessage {
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      val msgId = controller.sendMessageToKernel(commId, messageType, data.toString(), cellId = cellId)
      // A null id means no message id came back, so no mapping is recorded.
      if (msgId != null) {
        synchronized(messageIdToFakeMessageId) {
          messageIdToFakeMessageId[msgId] = fakeMessageId
        }
      }
    }
  }

  data class MessageLog(val highSeverity: Boolean, val message: String) : JupyterJCefMessage {
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      controller.printToConsole(highSeverity, message)
    }
  }

  data class MessageFocusChanged(
    val cellIndex: Int,
    val cellDistanceFromTheTop: Int,
  ) : JupyterJCefWsMessageWithDataWrapper.JupyterJCefMessage {
    /**
     * Only split view reacts; in any other mode the message is ignored.
     */
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      (controller.mode as? JupyterPreviewPanelMode.SplitView)?.onFocusChanged(cellIndex, cellDistanceFromTheTop)
    }
  }

  /**
   * The reported size is scaled and rounded up, so 201 at scale 1.25 gives 251.25, passed on as
   * 252.
   */
  data class ReportSize(val size: Int) : JupyterJCefMessage {
    override fun processMessage(controller: JupyterPreviewHtmlPanelController) {
      (controller.mode as? JupyterPreviewPanelMode.Inlay)?.onHeightCalculated?.invoke(
        ceil((size * controller.scale)).toInt()
      )
    }
  }
}
