// Stand-in for the maker's fleet RPC library: a value in its serialized (JSON) form.
package fleet.openmap

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

class SerializedValue private constructor(val json: JsonElement) {
  companion object {
    fun fromSerializedValue(json: JsonElement): SerializedValue = SerializedValue(json)

    /** The value in the serializer's JSON form. */
    fun <T> fromDeserializedValue(value: T, serializer: KSerializer<T>): SerializedValue = SerializedValue(Json.encodeToJsonElement(serializer, value))
  }

  /** The value read back with the serializer. */
  fun <T> get(serializer: KSerializer<T>): T = Json.decodeFromJsonElement(serializer, json)
}
