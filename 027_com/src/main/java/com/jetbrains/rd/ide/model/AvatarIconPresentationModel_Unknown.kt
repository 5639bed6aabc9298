/*
 * Keeps a presentation payload whose type id was not recognised, holding its id and raw bytes so
 * that it can be written back out exactly as received. Instances come only through the internal
 * constructor, which the abstract type's companion calls; this marshaller refuses to read and
 * writes the stored bytes verbatim.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class AvatarIconPresentationModel_Unknown internal constructor (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : AvatarIconPresentationModel (), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<AvatarIconPresentationModel_Unknown> {
        override val _type: KClass<AvatarIconPresentationModel_Unknown> = AvatarIconPresentationModel_Unknown::class
        override val id: RdId get() = RdId(6526650095384647093)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): AvatarIconPresentationModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: AvatarIconPresentationModel_Unknown)  {
            // Only the stored bytes are written; no id or length is added here.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Equality depends only on the runtime class; unknownId and unknownBytes are not compared,
        // and hashCode returns 0 to match.
        if (other?.javaClass != javaClass) return false
        
        other as AvatarIconPresentationModel_Unknown
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("AvatarIconPresentationModel_Unknown (")
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
