/*
 * Carries IconDescriptor values over RPC as JSON through kotlinx.serialization. Both directions
 * build a Json format from the serializers module of the current DefaultIconManager, so writing
 * and reading use the same set of serializers.
 */
package com.jetbrains.rd.platform.codeWithMe.ui.icons

import com.intellij.ide.rpc.CustomTypeRpcSerializer
import com.intellij.platform.icons.IconDescriptor
import com.intellij.platform.icons.IconManager
import com.intellij.platform.icons.impl.DefaultIconManager
import fleet.openmap.SerializedValue
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement

internal class ProtocolNewIconSerializer : CustomTypeRpcSerializer<IconDescriptor>(IconDescriptor::class) {
  override fun serialize(value: IconDescriptor): SerializedValue {
    // Built on each call, not cached, so it uses the IconManager instance current at that moment.
    val format = createCurrentFormat()
    val jsonValue = format.encodeToJsonElement<IconDescriptor>(value)
    return SerializedValue.fromSerializedValue(jsonValue)
  }

  override fun deserialize(serializedValue: SerializedValue): IconDescriptor {
    val format = createCurrentFormat()
    // The stored value is already JSON, so only decoding with the matching serializers module is
    // needed.
    val value = serializedValue.json
    return format.decodeFromJsonElement<IconDescriptor>(value)
  }

  private fun createCurrentFormat(): Json {
    // Any IconManager other than DefaultIconManager makes both serialize and deserialize throw
    // IllegalStateException.
    val iconManager = IconManager.getInstance() as? DefaultIconManager ?: throw IllegalStateException("Cannot serialize icons, Icon Manager is of unsupported type.")
    return Json {
      serializersModule = iconManager.serializersModule
    }
  }

}
