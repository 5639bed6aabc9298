/*
 * Keeps a proto view model of an unknown subtype as its id and raw bytes so it can be passed on
 * unchanged. `write` sends back just those bytes, matching what
 * `ProtoViewModel.readUnknownInstance` read. `read` throws since only that path can size the
 * bytes.
 */
package com.jetbrains.ide.model.popups

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class ProtoViewModel_Unknown (
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : ProtoViewModel(), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<ProtoViewModel_Unknown> {
        override val _type: KClass<ProtoViewModel_Unknown> = ProtoViewModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ProtoViewModel_Unknown  {
            // Built only by `ProtoViewModel.readUnknownInstance`, which supplies the byte count.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ProtoViewModel_Unknown)  {
            // Written without a length; the receiver derives it from the enclosing object size.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ProtoViewModel_Unknown
        
        // Every instance of this exact class equals every other, regardless of `unknownId` or
        // `unknownBytes`.
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Constant 0, consistent with `equals` comparing no fields.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("ProtoViewModel_Unknown (")
        // Prints no fields, so id and bytes are not shown.
        printer.indent {
        }
        printer.print(")")
    }
    
    //deepClone
    override fun deepClone(): ProtoViewModel_Unknown = ProtoViewModel_Unknown(unknownId, unknownBytes)
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
