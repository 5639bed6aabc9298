// Stand-in for the IDE host: turns values of one type into the RPC layer's serialized form and back.
package com.intellij.ide.rpc

import fleet.openmap.SerializedValue
import kotlin.reflect.KClass

abstract class CustomTypeRpcSerializer<T : Any>(val klass: KClass<T>) {
  abstract fun serialize(value: T): SerializedValue?

  abstract fun deserialize(serializedValue: SerializedValue): T?
}
