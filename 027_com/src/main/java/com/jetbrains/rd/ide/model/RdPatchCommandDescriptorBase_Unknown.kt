/*
 * RdPatchCommandDescriptorBase_Unknown stands for a descriptor whose type id has no known class on
 * this side. Its companion marshaller refuses to read and only writes. Writing copies the stored
 * bytes back out unchanged, so the payload passes through without being parsed.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/** Descriptor of a type not known on this side; only its raw bytes are kept and written back. */
class RdPatchCommandDescriptorBase_Unknown(
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : RdPatchCommandDescriptorBase(
), IUnknownInstance {
    
    companion object : IMarshaller<RdPatchCommandDescriptorBase_Unknown> {
        override val _type: KClass<RdPatchCommandDescriptorBase_Unknown> = RdPatchCommandDescriptorBase_Unknown::class
        override val id: RdId get() = RdId(777720057032340499)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): com.jetbrains.rd.ide.model.RdPatchCommandDescriptorBase_Unknown {
            // Reading through this marshaller always fails. An instance can only come from the
            // constructor, which is given the id and bytes.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdPatchCommandDescriptorBase_Unknown) {
            value.write(ctx, buffer)
        }
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The bytes are written raw, so whatever framing they had when captured is reproduced as
        // is.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdPatchCommandDescriptorBase_Unknown
        
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        
        return __r
    }
    /**
     * The printed form shows only the type name, not the id or the bytes.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("RdPatchCommandDescriptorBase_Unknown (")
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
