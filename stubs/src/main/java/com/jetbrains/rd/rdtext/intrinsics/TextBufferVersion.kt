// Stand-in for the rd protocol library (rd-text): a text buffer's version and its marshaller
package com.jetbrains.rd.rdtext.intrinsics

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import kotlin.reflect.KClass

data class TextBufferVersion(val master: Int, val slave: Int)

object TextBufferVersionMarshaller : IMarshaller<TextBufferVersion> {
    override val _type: KClass<*> = TextBufferVersion::class
    override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextBufferVersion =
        TextBufferVersion(buffer.readInt(), buffer.readInt())
    override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextBufferVersion) {
        buffer.writeInt(value.master)
        buffer.writeInt(value.slave)
    }
}
