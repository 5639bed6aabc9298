/*
 * Decides which kernel messages go to the web front end and which are hidden from cell output.
 * Comm, status and reply messages are forwarded through frontEndApi.sendMessageToSink. A
 * per-parent counter, built up from COMM_MSG traffic, marks later replies to those parents as
 * front-end-only.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import java.util.EnumSet
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterCommMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterStopMessage
import org.jetbrains.plugins.notebooks.jupyter.messages.JupyterKernelToFrontEndApi
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterDisplayDataOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase

class JupyterWebFrontEndGateway(
    private val frontEndApi: JupyterKernelToFrontEndApi,
) {
    /**
     * Counts comm messages per parent message id; messages replying to these parents are sent to the front-end
     */
    private val messagesToSendReplyToFrontEnd: MutableMap<String, Int> =
        mutableMapOf<String, Int>().withDefault { _ -> 0 }

    private val commMessageTypes =
        EnumSet.of(
            JupyterMessageType.COMM_OPEN,
            JupyterMessageType.COMM_CLOSE,
            JupyterMessageType.COMM_MSG,
            JupyterMessageType.STATUS,
        )

    /**
     * Process message and let know whether it should be removed from output processing.
     *
     * @param message to process
     * @return true if the message should not be added to Cell's output
     */
    fun processMessage(message: JupyterMessage): Boolean {
        val messageId = message.parentHeader?.messageId
        // Only the presence of a key counts here. withDefault affects getValue, not contains, so a
        // parent id is tracked only while its count is stored.
        val isParentMessageOfListener = messageId?.let(messagesToSendReplyToFrontEnd::contains) ?: false
        // Returning true removes the message from cell output only when it replies to a tracked
        // parent. A COMM_MSG whose own parent is untracked is forwarded but still returns false.
        val sendToFrontEnd = isParentMessageOfListener
        val messageType = message.header.messageType

        // A display_data message may also trigger a stop message before any forwarding below.
        if (messageType === JupyterMessageType.DISPLAY_DATA) {
            sendStopMessage(message)
        }
        if (messageType in commMessageTypes || isParentMessageOfListener) {
            // Only COMM_MSG changes the counts, while COMM_OPEN, COMM_CLOSE and STATUS are
            // forwarded without tracking.
            if (messageType === JupyterMessageType.COMM_MSG) {
                val commMessage = JupyterCommMessage(message)
                storeParentMessageId(commMessage)
            }
            frontEndApi.sendMessageToSink(message)
        }
        return sendToFrontEnd
    }

    private fun sendStopMessage(message: JupyterMessage) {
        val messageOutput = JupyterOutputsBase.fromMessage(message)
        if (messageOutput !is JupyterDisplayDataOutput) return
        // A stop message is sent only for display data carrying HTML or JavaScript; other MIME
        // types send nothing.
        if (messageOutput.data["text/html"] != null || messageOutput.data["application/javascript"] != null) {
            frontEndApi.sendMessageToSink(JupyterStopMessage())
        }
    }

    private fun storeParentMessageId(message: JupyterCommMessage) {
        // A message with no msgId or no parent id leaves the counts unchanged.
        val msgId = message.msgId ?: return
        val insertMessageId = msgId.isNotEmpty()
        val messageId = message.parentHeader?.messageId ?: return

        // A non-empty msgId increments the count for the parent, and an empty one decrements it.
        // When the result reaches 0 or below, the mapping returns null and the key is removed. For
        // example, two non-empty msgIds for parent p give 2, and a later empty one gives 1, so p
        // stays tracked.
        messagesToSendReplyToFrontEnd.compute(messageId) { _, _num: Int? ->
            val num = _num ?: 0
            if (insertMessageId) {
                num + 1
            } else {
                val newValue = num - 1
                if (newValue <= 0) {
                    null
                } else {
                    newValue
                }
            }
        }
    }
}
