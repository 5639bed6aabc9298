/*
 * Holds a Jupyter message as a Jackson ObjectNode plus binary buffers, and reads and writes the
 * header, parent header and content under field names taken from the schema. serialize sends a
 * message without buffers as a text frame, and one with buffers as a big-endian binary frame made
 * of a part count, one offset per part, the JSON body and the raw buffers. parse turns both frame
 * kinds back into a message. Equality and hashing use only the header's message id.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.util.io.toByteArray
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterMetadataAwareBase

open class JupyterMessageBase(final override val json: ObjectNode,
                              override val buffers: List<ByteArray>,
                              internal val schema: JupyterProtocolSchema): JupyterMetadataAwareBase(), JupyterMessage {

  /**
   * Content is the same node as the whole message, so metadata is read and created at the top
   * level of the JSON.
   */
  override val content: ObjectNode = json

  override val metadata: ObjectNode? get() = content["metadata"] as? ObjectNode

  final override fun createMetadata(): ObjectNode = content.putObject("metadata")

  /**
   * The getter casts the field to an object, so a missing or non-object field fails the cast.
   */
  override var messageContent: ObjectNode
    get() = json[schema.contentFieldName] as ObjectNode
    set(value) {
      json.set<JsonNode>(schema.contentFieldName, value)
    }

  override var header: JupyterMessageHeader
    get() = JupyterMessageHeaderBase(json[schema.headerFieldName] as ObjectNode, schema.JupyterProtocolHeaderSchema())
    set(value) {
      json.set<JsonNode>(schema.headerFieldName, value.json)
    }

  // an absent or empty parent header object is reported as null
  override var parentHeader: JupyterMessageHeader?
    get() {
      val parentHeaderJson = json[schema.parentHeaderFieldName]
      if (parentHeaderJson is ObjectNode && !parentHeaderJson.isEmpty()) {
        return JupyterMessageHeaderBase(parentHeaderJson, schema.JupyterProtocolHeaderSchema())
      }
      return null
    }
    set(value) {
      // Writing null stores an empty object, which the getter reads back as null.
      json.set<JsonNode>(schema.parentHeaderFieldName, value?.json ?: jackson.createObjectNode())
    }

  override var channel: JupyterMessageChannel
    get() = JupyterMessageChannel.valueOf(json[schema.channelFieldsName].asText().let { it.toUpperCase() })
    set(value) {
      json.put("channel", value.value)
    }

  init {
    getOrCreateMetadata()
  }

  override fun serialize(): WebSocketMessage = serialize(jackson::writeValueAsString)

  /**
   * The serializer is passed in so callers can choose how the JSON is written.
   */
  internal inline fun serialize(jsonSerializer: (JsonNode) -> String): WebSocketMessage {
    val json = jsonSerializer(json)
    if (buffers.isEmpty()) {
      return StringWebSocketMessage(json)
    }
    else {
      // binary frame: part count, part offsets, JSON body, then the raw buffers
      val body = json.toByteArray()
      // One int for the count and one offset per part; e.g. a 100-byte body with buffers of 10 and
      // 20 bytes needs 4*4+100+30 = 146 bytes.
      val size = 4 * (2 + buffers.size) + body.size + buffers.sumBy { it.size }
      val message = ByteBuffer.allocate(size).order(ByteOrder.BIG_ENDIAN)
      message.putInt(1 + buffers.size)

      // Parts start after the count and the offsets, e.g. 16 bytes for two buffers, so the body is
      // at 16 and the buffers are at 116 and 136.
      var offset = 4 * (1 + 1 + buffers.size)
      message.putInt(offset)
      offset += body.size
      buffers.forEach {
        message.putInt(offset)
        offset += it.size
      }
      message.put(body)
      buffers.forEach {
        message.put(it)
      }
      // Resets the position to 0 so readers see the frame from its start.
      message.rewind()

      return BytesWebSocketMessage(message)
    }
  }

  override fun toString(): String {
    return "JupyterMessage: ${jackson.writeValueAsString(json)}"
  }

  override fun equals(other: Any?): Boolean {
    return header.messageId == (other as? JupyterMessage)?.header?.messageId
  }

  override fun hashCode(): Int {
    return header.messageId.hashCode()
  }

  companion object {

    @JvmStatic
    fun parse(content: WebSocketMessage, schema: JupyterProtocolSchema): JupyterMessage {
      return when (content) {
        is StringWebSocketMessage -> {
          val json = jackson.readValue(content.string, ObjectNode::class.java)
          JupyterMessageBase(json, emptyList(), schema)
        }
        is BytesWebSocketMessage -> {
          val bytes = content.bytes
          assert(bytes.order() == ByteOrder.BIG_ENDIAN)
          // Reads the part offsets. The last slot is set to the frame limit so that every part
          // ends where the next one starts; e.g. offsets 16, 116, 136 with limit 146 give the
          // ranges [16,116), [116,136) and [136,146).
          val offsets = readOffsets(bytes.asIntBuffer())
          offsets[offsets.size - 1] = content.bytes.limit()
          for (i in 0 until offsets.lastIndex) {
            // Offsets must be non-negative and non-decreasing, or parsing throws
            // IllegalArgumentException.
            require(offsets[i] in 0..offsets[i + 1]) { "Invalid offset of message part $i: ${offsets[i]}" }
          }

          val buffers = offsets
            .asSequence()
            .zipWithNext { o1, o2 ->
              // view of the frame part between two consecutive offsets
              bytes.duplicate().apply {
                limit(o2)
                position(o1)
              }
            }
            .toList()

          // The first part is the JSON body, and the remaining parts are copied out as buffers.
          val json = jackson.readValue(buffers[0].toByteArray(), ObjectNode::class.java)
          JupyterMessageBase(json, buffers.asSequence().drop(1).map { it.toByteArray() }.toList(), schema)
        }
      }
    }

    @JvmStatic
    private fun readOffsets(intBuffer: IntBuffer): IntArray {
      val count = intBuffer.get()
      // At least one part, the JSON, is required, and no more offsets may be claimed than the ints
      // left in the frame.
      require(count in 1..intBuffer.remaining()) { "Invalid number of message parts: $count" }
      // One extra slot is left free for the caller to fill with the frame end.
      val offsets = IntArray(count + 1)
      for (i in 0 until offsets.lastIndex) {
        offsets[i] = intBuffer.get()
      }
      return offsets
    }
  }
}
