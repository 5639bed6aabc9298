/*
 * Holds the fields shared by every document change (document id, both versions and unique id) and
 * lets a reader cope with subtypes it does not recognise. For an unknown type id, it reads those
 * shared fields and keeps the rest of the object as raw bytes inside RdDocumentChangeBase_Unknown.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class RdDocumentChangeBase (
    val documentId: RdDocumentId,
    val newVersion: RdDocumentVersion,
    val oldVersion: RdDocumentVersion,
    val uniqueId: String
 ) : RdPatchItem () {
    //companion
    
    companion object : IAbstractDeclaration<RdDocumentChangeBase> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): RdDocumentChangeBase {
            val objectStartPosition = buffer.position
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val newVersion = RdDocumentVersion.read(ctx, buffer)
            val oldVersion = RdDocumentVersion.read(ctx, buffer)
            val uniqueId = buffer.readString()
            // size is the object's full byte length, so the remainder is start plus size minus
            // current position; e.g. start 100, size 40 and position 130 after the shared fields
            // leaves 10 bytes.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            return RdDocumentChangeBase_Unknown(documentId, newVersion, oldVersion, uniqueId, unknownId, unknownBytes)
        }
        
    }
}
