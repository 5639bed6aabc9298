/*
 * An abstract base with an argument index and two flags. Its companion rebuilds an object of an
 * unrecognised subtype as SignatureItemModel_Unknown: it reads the three fields in that order,
 * then keeps the rest of the object as raw bytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.util.string.IPrintable

abstract class SignatureItemModel (
    val currentArgumentIdx: Int,
    val isDeprecated: Boolean,
    val isDisabled: Boolean
) : IPrintable {
    //companion
    
    companion object : IAbstractDeclaration<SignatureItemModel> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): SignatureItemModel  {
            val objectStartPosition = buffer.position
            val currentArgumentIdx = buffer.readInt()
            val isDeprecated = buffer.readBool()
            val isDisabled = buffer.readBool()
            // Bytes left = start + size − current position; for example, if the object starts at
            // 100 with size 20 and the three reads end at 106, 14 bytes are kept.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return SignatureItemModel_Unknown(currentArgumentIdx, isDeprecated, isDisabled, unknownId, unknownBytes)
        }
    }
}
