package com.jetbrains.app.daemon.endpoints.runtime.shared

import io.ktor.websocket.Frame
import io.ktor.websocket.readText

/**
 * [DuplexSerializers] adapter for WebSocket text frames.
 * Delegates deserialization to an inner [Serializers] that parses the
 * frame's text content; serialization wraps the encoded string in a
 * `Frame.Text`.
 */
internal class WsDuplexSerializers<I, O>(
  private val serializers: Serializers<I, O>,
) : DuplexSerializers<Frame.Text, Frame.Text, I, O> {
  /**
   * Only text frames are accepted; the payload is read as UTF-8 text before the inner parse.
   */
  override fun deserialize(wire: Frame.Text): I = serializers.deserialize(wire.readText())
  /**
   * The whole encoded string goes out as one final text frame.
   */
  override fun serialize(value: O): Frame.Text = Frame.Text(serializers.serialize(value))
}
