/*
 * Declares a bindable model with no fields, so nothing about it goes on the wire: read builds a
 * fresh instance without consuming bytes, and write emits nothing. For a subtype that this side
 * cannot decode, readUnknownInstance instead captures the declared payload into an
 * RdTitleModel_Unknown, which can be written back unchanged.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

open class RdTitleModel (
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<RdTitleModel>, IAbstractDeclaration<RdTitleModel> {
        override val _type: kotlin.reflect.KClass<RdTitleModel> = RdTitleModel::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTitleModel = RdTitleModel()
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTitleModel) {}
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdTitleModel  {
            val objectStartPosition = buffer.position
            // The position has not moved since it was saved, so the length works out to just size;
            // with size 12, exactly 12 bytes are read.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return RdTitleModel_Unknown(unknownId, unknownBytes)
        }
    }
    override fun deepClone(): RdTitleModel = RdTitleModel()
}
