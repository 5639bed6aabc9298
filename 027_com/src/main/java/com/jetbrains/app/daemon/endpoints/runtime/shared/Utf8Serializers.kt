package com.jetbrains.app.daemon.endpoints.runtime.shared

/**
 * Trivial [DuplexMirrorSerializers] converting between [ByteArray] and [String].
 *
 * Throws on invalid UTF-8 sequences.
 */
internal object Utf8Serializers : DuplexMirrorSerializers<ByteArray, String> {
  /**
   * Decoding is strict here, yet serialize still replaces unpaired surrogates rather than
   * throwing.
   */
  override fun deserialize(wire: ByteArray): String =
    wire.decodeToString(throwOnInvalidSequence = true)

  override fun serialize(value: String): ByteArray =
    value.encodeToByteArray()
}
