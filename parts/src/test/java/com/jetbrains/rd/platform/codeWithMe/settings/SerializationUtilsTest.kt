package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.openapi.extensions.PluginId
import com.intellij.platform.settings.JsonElementSettingSerializerDescriptor
import com.intellij.platform.settings.RawSettingSerializerDescriptor
import com.intellij.platform.settings.SettingDescriptor
import com.intellij.platform.settings.SettingValueSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SerializationUtilsTest {
  private val plugin = PluginId.getId("027_com")

  private fun <T> setting(key: String, serializer: KSerializer<T>) =
    SettingDescriptor(key, plugin, object : SettingValueSerializer<T> {
      override fun getSerializer(): KSerializer<T> = serializer
    })

  /** A value with a serializer, a JSON element and raw bytes each come back equal from their bytes. */
  @Test
  fun valuesOfEachKindReadBackEqual() {
    val names = setting("recent.names", ListSerializer(String.serializer()))
    val bytes = SerializationUtils.serializeValue(names, listOf("a", "b"))!!
    assertEquals(listOf("a", "b"), SerializationUtils.deserializeValue(names, bytes))

    val json = SettingDescriptor("ui.state", plugin, JsonElementSettingSerializerDescriptor.INSTANCE)
    val element = buildJsonObject { put("width", 640); put("visible", true) }
    val jsonBytes = SerializationUtils.serializeValue(json, element)!!
    assertEquals(element, SerializationUtils.deserializeValue(json, jsonBytes))
    // a JSON setting is a CBOR string of its JSON text, which the JSON-element reader reads as well
    assertEquals(element, SerializationUtils.deserializeValueAsJsonElement(jsonBytes).getOrThrow())

    val raw = SettingDescriptor("raw.blob", plugin, RawSettingSerializerDescriptor.INSTANCE)
    val blob = byteArrayOf(1, 2, 3)
    assertArrayEquals(blob, SerializationUtils.serializeValue(raw, blob))
  }

  /** Bytes that end before the value does read as null; the JSON-element reader gives null for no bytes and a failure for bad ones. */
  @Test
  fun unreadableBytesGiveNullOrFailure() {
    val names = setting("names", ListSerializer(String.serializer()))
    assertNull(SerializationUtils.deserializeValue(names, byteArrayOf()))
    assertNull(SerializationUtils.deserializeValue(names, byteArrayOf(0x81.toByte())))

    assertNull(SerializationUtils.deserializeValueAsJsonElement(null).getOrThrow())
    assertTrue(SerializationUtils.deserializeValueAsJsonElement(byteArrayOf(0x7f)).isFailure)
    assertEquals(JsonPrimitive("x"), SerializationUtils.deserializeValueAsJsonElement(
      SerializationUtils.serializeValue(SettingDescriptor("s", plugin, JsonElementSettingSerializerDescriptor.INSTANCE), JsonPrimitive("x"))).getOrThrow())
  }
}
