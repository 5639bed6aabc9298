/*
 * Carries Swing icons over RPC as IconModel values: ProtocolIconRegistryService builds the model
 * from the icon and later rebuilds an Icon from it, while IconModelSerializer encodes the model
 * both ways.
 */
package com.jetbrains.rd.platform.codeWithMe.ui.icons

import com.intellij.ide.rpc.CustomTypeRpcSerializer
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ui.icons.ProtocolIconRegistryService
import fleet.openmap.SerializedValue
import javax.swing.Icon

internal class ProtocolIconSerializer : CustomTypeRpcSerializer<Icon>(Icon::class) {
  override fun serialize(icon: Icon): SerializedValue {
    val model = ProtocolIconRegistryService.getInstance().createModel(icon, true)
    // The !! throws NullPointerException if createModel returns null for this icon.
    return SerializedValue.fromDeserializedValue(model!!, IconModelSerializer)
  }

  override fun deserialize(value: SerializedValue): Icon {
    val model = value.get(IconModelSerializer) as IconModel
    return ProtocolIconRegistryService.getInstance().createIcon(model)
  }
}
