/*
 * Abstract base holding one InlayPresentationModel. Its companion reads a value of an unrecognised
 * unknownId by first decoding presentation polymorphically and then keeping the rest of the body
 * as raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable

abstract class BaseStaticDelegatePresentationModel (
    val presentation: InlayPresentationModel
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<BaseStaticDelegatePresentationModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BaseStaticDelegatePresentationModel  {
            val objectStartPosition = buffer.position
            // Read through the registered serializers, so presentation may be any
            // InlayPresentationModel subtype. Its length varies, which is why the leftover count
            // is taken from buffer.position only after this read.
            val presentation = ctx.serializers.readPolymorphic<InlayPresentationModel>(ctx, buffer, InlayPresentationModel)
            // Whatever follows presentation inside size is kept raw. With start 0, size 50 and a
            // presentation that took 30 bytes, 20 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BaseStaticDelegatePresentationModel_Unknown(presentation, unknownId, unknownBytes)
        }
    }
}
