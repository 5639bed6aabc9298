/*
 * Converts values to and from JSON strings with kotlinx.serialization. Each serializer is found
 * from the value's KClass. Callers can extend the serializers module: defineSerializers merges new
 * registrations into it and sets a flag. The jsonSerialization getter checks that flag and builds
 * a Json instance from the current module before serialize or deserialize uses it.
 */
package com.jetbrains.serialization

import kotlin.reflect.KClass
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder
import kotlinx.serialization.modules.overwriteWith
import kotlinx.serialization.serializer

class KotlinxSerializationService : JsonSerializationService {
  private var serializerModule: SerializersModule = SerializersModule { }
  private var cachedJsonSerializationEntryPoint: Json = Json { serializersModule = this@KotlinxSerializationService.serializerModule }
  private var newJsonSerializerRequired = false

  private val jsonSerialization: Json
    get() {
      // While the flag is set, a fresh Json is built from the latest merged module on each access.
      if (newJsonSerializerRequired) {
        cachedJsonSerializationEntryPoint = Json { serializersModule = this@KotlinxSerializationService.serializerModule }
      }
      return cachedJsonSerializationEntryPoint
    }

  @Suppress("UNCHECKED_CAST")
  @InternalSerializationApi
  override fun <T : Any> serialize(type: KClass<T>, value: T): String =
    jsonSerialization.encodeToString(type.serializer(), value)

  @InternalSerializationApi
  override fun <T : Any> deserialize(type: KClass<T>, serializedValue: String): T =
    jsonSerialization.decodeFromString(type.serializer(), serializedValue)

  override fun defineSerializers(buildAction: SerializersModuleBuilder.() -> Unit) {
    newJsonSerializerRequired = true
    // With overwriteWith, a newly defined serializer replaces an earlier one for the same class.
    serializerModule = serializerModule.overwriteWith(SerializersModule(buildAction))
  }
}
