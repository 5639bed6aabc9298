/*
 * RdStackSizeItem is an immutable patch item holding an optional file id plus undo and redo stack
 * sizes. Its marshaller writes a nullable, polymorphically serialized fileId and then the two
 * ints, and read takes them back in that order. Equality and hashing compare all three fields, and
 * toString prints the item on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class RdStackSizeItem (
    val fileId: RdFileId?,
    val undoSize: Int,
    val redoSize: Int
) : RdPatchItem(), RdTransparentItem {
    //companion
    
    companion object : IMarshaller<RdStackSizeItem> {
        override val _type: KClass<RdStackSizeItem> = RdStackSizeItem::class
        override val id get() = RdId(-1867747163930200137)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdStackSizeItem  {
            // readNullable first checks the presence marker written by writeNullable;
            // readPolymorphic then decodes whichever RdFileId subtype was written.
            val fileId = buffer.readNullable { ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId) }
            val undoSize = buffer.readInt()
            val redoSize = buffer.readInt()
            return RdStackSizeItem(fileId, undoSize, redoSize)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdStackSizeItem)  {
            buffer.writeNullable(value.fileId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.undoSize)
            buffer.writeInt(value.redoSize)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Classes are compared exactly, so an instance of a subclass is never equal to an instance
        // of this class.
        if (other == null || other::class != this::class) return false
        
        other as RdStackSizeItem
        
        if (fileId != other.fileId) return false
        if (undoSize != other.undoSize) return false
        if (redoSize != other.redoSize) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // For example, with fileId null, undoSize 2 and redoSize 3 the hash goes 0, then 0*31+2 =
        // 2, then 2*31+3 = 65.
        __r = __r*31 + if (fileId != null) fileId.hashCode() else 0
        __r = __r*31 + undoSize.hashCode()
        __r = __r*31 + redoSize.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("RdStackSizeItem (")
        printer.indent {
            print("fileId = "); fileId.print(printer); println()
            print("undoSize = "); undoSize.print(printer); println()
            print("redoSize = "); redoSize.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * toString reuses print with a single-line printer, so its text always matches the print
     * layout.
     */
    override fun toString() = PrettyPrinter().singleLine().also(this::print).toString()
}
