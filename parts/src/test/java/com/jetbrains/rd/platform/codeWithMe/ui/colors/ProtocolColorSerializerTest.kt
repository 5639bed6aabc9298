package com.jetbrains.rd.platform.codeWithMe.ui.colors

import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Color

/** A colour sent over RPC travels as its protocol colour model and comes back the same colour. */
class ProtocolColorSerializerTest {
  @Test
  fun aColourComesBackFromItsProtocolModel() {
    val serializer = ProtocolColorSerializer()
    val sent = serializer.serialize(Color(12, 200, 34))!!
    assertTrue((sent.json as JsonPrimitive).isString)
    assertEquals(Color(12, 200, 34), serializer.deserialize(sent))
  }
}
