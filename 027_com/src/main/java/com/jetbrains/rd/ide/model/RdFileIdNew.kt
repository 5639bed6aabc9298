/*
 * Represents a file id made of two ints, backendId and frontendId, plus a long
 * managingFsCreationTimestamp, as a subclass of RdFileId. The companion marshaller writes the two
 * ints and then the long, and read takes them back in that same order. Reordering either side
 * alone would misread every field after the change. Equality needs the same class and all three
 * values, and toString reuses print on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFileIdNew (
    val backendId: kotlin.Int,
    val frontendId: kotlin.Int,
    val managingFsCreationTimestamp: kotlin.Long
 ) : RdFileId() {
    //companion
    
    companion object : IMarshaller<RdFileIdNew> {
        override val _type: KClass<com.jetbrains.rd.ide.model.RdFileIdNew> = RdFileIdNew::class
        override val id: RdId get() = RdId(552677232789703236)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIdNew  {
            val backendId_ = buffer.readInt()
            val frontendId_ = buffer.readInt()
            val managingFsCreationTimestamp_ = buffer.readLong()
            return RdFileIdNew(backendId_, frontendId_, managingFsCreationTimestamp_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIdNew)  {
            buffer.writeInt(value.backendId)
            buffer.writeInt(value.frontendId)
            buffer.writeLong(value.managingFsCreationTimestamp)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class must match exactly, so an RdFileIdInMem never equals an RdFileIdNew even
        // though both are RdFileId.
        if (other == null || other::class != this::class) return false
        
        other as RdFileIdNew
        
        if (backendId != other.backendId) return false
        if (frontendId != other.frontendId) return false
        if (managingFsCreationTimestamp != other.managingFsCreationTimestamp) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + backendId.hashCode()
        __r = __r*31 + frontendId.hashCode()
        // The Long is folded in through its own hashCode, which XORs its high and low 32 bits. For
        // example, backendId 1, frontendId 2 and timestamp 3 give ((0*31+1)*31+2)*31+3 = 1026.
        __r = __r*31 + managingFsCreationTimestamp.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileIdNew (")
        printer.indent {
            print("backendId = "); backendId.print(printer); println()
            print("frontendId = "); frontendId.print(printer); println()
            print("managingFsCreationTimestamp = "); managingFsCreationTimestamp.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
