// Stand-in for the IDE host: the provider of the IDE protocol's root marshallers (the models register their own here)
package com.jetbrains.rd.protocol

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner

object IdeRootMarshallersProvider : ISerializersOwner {
  override fun registerSerializersCore(serializers: ISerializers) {}
}
