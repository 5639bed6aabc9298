/*
 * Represents a file id carried as a single descriptor string, as a subclass of RdFileId, and
 * serializes it through the companion marshaller as that one string. Equality and hashing depend
 * only on descriptor. toString reuses print with a single-line PrettyPrinter.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdFileIdInMem (
    val descriptor: kotlin.String
 ) : RdFileId() {
    //companion
    
    companion object : IMarshaller<RdFileIdInMem> {
        override val _type: KClass<com.jetbrains.rd.ide.model.RdFileIdInMem> = RdFileIdInMem::class
        override val id: RdId get() = RdId(-3832757426676573676)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIdInMem  {
            val descriptor_ = buffer.readString()
            return RdFileIdInMem(descriptor_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIdInMem)  {
            buffer.writeString(value.descriptor)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The exact runtime class must match, so any other RdFileId kind holding the same data is
        // unequal.
        if (other == null || other::class != this::class) return false
        
        other as RdFileIdInMem
        
        if (descriptor != other.descriptor) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Starting from 0, the hash equals the descriptor's own hash; for example, "a" gives 97.
        __r = __r*31 + descriptor.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdFileIdInMem (")
        printer.indent {
            print("descriptor = "); descriptor.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * toString produces print's output flattened by singleLine, so any change to print also
     * changes toString.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
