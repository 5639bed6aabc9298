/*
 * An abstract base for string-keyed bindable markup extensions. Its companion turns an extension
 * of an unregistered subtype into MarkupModelExtension_Unknown instead of failing.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase

abstract class MarkupModelExtension (
    val key: String
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<MarkupModelExtension> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): MarkupModelExtension  {
            val objectStartPosition = buffer.position
            val key = buffer.readString()
            // size spans the whole object, so the raw part runs from after the key to
            // objectStartPosition + size. For example, size 20 with a 6-byte key keeps 14 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return MarkupModelExtension_Unknown(key, unknownId, unknownBytes)
        }
    }
}
