/*
 * One concrete RequestCompositeResponse, a possible result of requestComposite, holding a single
 * RdFileId. The companion marshaller writes and reads that field polymorphically, and equals,
 * hashCode and print all work on it alone.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FileFoundWithNewId (
    val newFileId: RdFileId
) : RequestCompositeResponse() {
    //companion
    
    companion object : IMarshaller<FileFoundWithNewId> {
        override val _type: KClass<FileFoundWithNewId> = FileFoundWithNewId::class
        /**
         * A fixed id for this marshaller; the getter builds a new RdId on each access.
         */
        override val id: RdId get() = RdId(6464285275614676578L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FileFoundWithNewId  {
            // The polymorphic read takes the concrete RdFileId type from the buffer, so it must
            // mirror writePolymorphic in write.
            val newFileId = ctx.serializers.readPolymorphic(ctx, buffer, RdFileId)
            return FileFoundWithNewId(newFileId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FileFoundWithNewId)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.newFileId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class check, so an object of any other class, even a subclass, is never
        // equal.
        if (other == null || other::class != this::class) return false
        
        other as FileFoundWithNewId
        
        if (newFileId != other.newFileId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Because the seed is 0, the result is just newFileId's hash: 0*31 + h = h.
        __r = __r*31 + newFileId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FileFoundWithNewId (")
        printer.indent {
            print("newFileId = "); newFileId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
