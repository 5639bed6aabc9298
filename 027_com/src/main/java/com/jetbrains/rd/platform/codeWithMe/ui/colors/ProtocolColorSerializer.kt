/*
 * Carries java.awt.Color over RPC by turning it into the AbstractColor model with toModel and back
 * with toColor, with ColorModelSerializer on both sides.
 */
package com.jetbrains.rd.platform.codeWithMe.ui.colors

import com.intellij.ide.rpc.CustomTypeRpcSerializer
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.platform.colors.toModel
import fleet.openmap.SerializedValue
import java.awt.Color

internal class ProtocolColorSerializer : CustomTypeRpcSerializer<Color>(Color::class) {
  override fun serialize(value: Color): SerializedValue? {
    val abstractColor = toModel(value)
    return SerializedValue.fromDeserializedValue(abstractColor, ColorModelSerializer)
  }

  override fun deserialize(serializedValue: SerializedValue): Color? {
    // Reading needs the same ColorModelSerializer that serialize used, so the stored AbstractColor
    // decodes.
    val abstractColor: AbstractColor = serializedValue.get(ColorModelSerializer)
    return toColor(abstractColor)
  }
}
