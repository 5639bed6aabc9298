/*
 * Turns a data context into an RPC value by wrapping it in an action timestamp model set built
 * with the literal "UNDEFINED". Reading such a value back always yields null.
 */
package com.jetbrains.thinclient.fs

import com.intellij.ide.rpc.CustomTypeRpcSerializer
import com.intellij.openapi.actionSystem.DataContext
import com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider
import fleet.openmap.SerializedValue

class FrontendDataContextRpcSerializer : CustomTypeRpcSerializer<DataContext>(DataContext::class) {
  override fun serialize(value: DataContext): SerializedValue? {
    // The set is encoded with FrontendRdActionTimestampModelSerializer, so whatever reads it must
    // decode that same type.
    return SerializedValue.fromDeserializedValue(ActionTimestampModelProvider.createTimestampModelSet("UNDEFINED", value, true),
                                                 FrontendRdActionTimestampModelSerializer)
  }

  override fun deserialize(value: SerializedValue): DataContext? {
    return null
  }
}
