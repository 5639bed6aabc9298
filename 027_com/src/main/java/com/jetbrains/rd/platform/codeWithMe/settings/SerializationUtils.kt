/*
 * Converts setting values to and from byte arrays, choosing the format from the kind of the
 * descriptor's serializer. Raw descriptors pass bytes through unchanged. JSON-element descriptors
 * are written as JSON text wrapped in a CBOR string. Every other descriptor is CBOR-encoded with
 * its own serializer. serializeValue and deserializeValue mirror each other, so bytes written by
 * one are read back by the other for the same descriptor. Both log failures and return null,
 * except control-flow exceptions, which are rethrown. deserializeValueAsJsonElement reads the
 * JSON-element format without a descriptor and reports failure through Result.
 */
package com.jetbrains.rd.platform.codeWithMe.settings

import com.intellij.diagnostic.rethrowControlFlowException
import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.settings.JsonElementSettingSerializerDescriptor
import com.intellij.platform.settings.RawSettingSerializerDescriptor
import com.intellij.platform.settings.SettingDescriptor
import com.intellij.platform.settings.SettingValueSerializer
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.cbor.Cbor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

internal object SerializationUtils {
  private val logger = logger<SerializationUtils>()

  /**
   * With ignoreUnknownKeys, decoding succeeds when the bytes carry fields the target serializer
   * does not declare.
   */
  private val cbor: Cbor = Cbor {
    ignoreUnknownKeys = true
  }

  /**
   * PUBLICATION may build the serializer more than once under a race, but every thread sees a
   * single published instance.
   */
  private val stringSerializer: KSerializer<String> by lazy(LazyThreadSafetyMode.PUBLICATION) { String.serializer() }

  internal fun <T : Any> serializeValue(key: SettingDescriptor<T>, value: T): ByteArray? {
    return try {
      when (key.serializer) {
        is RawSettingSerializerDescriptor -> {
          @Suppress("UNCHECKED_CAST")
          value as ByteArray
        }
        is JsonElementSettingSerializerDescriptor -> {
          // The value is encoded in two stages, JSON text first and then a CBOR string, so readers
          // must undo them in reverse order.
          val jsonString = Json.encodeToString(JsonElement.serializer(), value as JsonElement)
          cbor.encodeToByteArray(stringSerializer, jsonString)
        }
        else -> {
          @Suppress("UNCHECKED_CAST")
          cbor.encodeToByteArray(
            (key.serializer as SettingValueSerializer<T>).serializer,
            value
          )
        }
      }
    }
    catch (e: Throwable) {
      // Control-flow exceptions such as cancellation propagate instead of being logged as errors.
      rethrowControlFlowException(e)
      logger.error("Failed to serialize value, key=${key.key}, pluginId=${key.pluginId.idString}, valueClass: ${value::class.java}", e)
      // A null result means failure, so callers cannot store a value whose encoding failed.
      null
    }
  }

  internal fun <T> deserializeValue(key: SettingDescriptor<T>, value: ByteArray): T? {
    return try {

      when (key.serializer) {
        is RawSettingSerializerDescriptor -> {
          // The cast is unchecked, so a descriptor whose type is not ByteArray fails only later,
          // where the value is used.
          @Suppress("UNCHECKED_CAST")
          value as T
        }
        is JsonElementSettingSerializerDescriptor -> {
          // Reverses the JSON-element branch of serializeValue: the CBOR string is decoded first,
          // then the JSON is parsed.
          val jsonString = cbor.decodeFromByteArray(stringSerializer, value)
          @Suppress("UNCHECKED_CAST")
          Json.parseToJsonElement(jsonString) as T
        }
        else -> {
          @Suppress("UNCHECKED_CAST")
          cbor.decodeFromByteArray(
            (key.serializer as SettingValueSerializer<T>).serializer,
            value
          )
        }
      }
    }
    catch (e: Throwable) {
      rethrowControlFlowException(e)
      logger.error("Failed to deserialize a value, key=$key, value=$value", e)
      null
    }
  }

  /**
   * A null input gives success(null), which callers can tell apart from a decoding failure.
   * runCatching catches every Throwable, including control-flow exceptions.
   */
  internal fun deserializeValueAsJsonElement(value: ByteArray?): Result<JsonElement?> {
    return if (value == null) {
      Result.success(null)
    }
    else {
      runCatching {
        val jsonString = cbor.decodeFromByteArray(stringSerializer, value)
        return@runCatching Json.parseToJsonElement(jsonString)
      }
    }
  }
}
