// Stand-in for the maker's fleet RPC library: a value in its serialized (JSON) form.
package fleet.openmap

import kotlinx.serialization.json.JsonElement

class SerializedValue private constructor(val json: JsonElement) {
  companion object {
    fun fromSerializedValue(json: JsonElement): SerializedValue = SerializedValue(json)
  }
}
