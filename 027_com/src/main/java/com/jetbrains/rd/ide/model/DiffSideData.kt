/*
 * Describes one side of a diff as an immutable record and sends it over the rd protocol. The
 * companion marshaller writes the four fields in a fixed order: the side enum, two booleans, then
 * an optional polymorphic file id. read consumes them in that same order, so both methods must
 * change together. equals and hashCode use the same four fields, and print renders them as an
 * indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class DiffSideData (
    val side: DiffSide,
    val isEmpty: Boolean,
    val isCurrent: Boolean,
    val fileId: RdFileId?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DiffSideData> {
        override val _type: KClass<DiffSideData> = DiffSideData::class
        /**
         * Both ends of the protocol must agree on this id for the marshaller to be matched to this
         * type.
         */
        override val id: RdId = RdId(-1664527566599214983)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DiffSideData  {
            val side = buffer.readEnum<DiffSide>()
            val isEmpty = buffer.readBool()
            val isCurrent = buffer.readBool()
            // readNullable first reads a presence marker. Only if one is present does it read the
            // file id polymorphically, so the concrete subtype is taken from the stream rather
            // than fixed here.
            val fileId = buffer.readNullable { ctx.serializers.readPolymorphic<RdFileId>(ctx, buffer, RdFileId) }
            return DiffSideData(side, isEmpty, isCurrent, fileId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DiffSideData)  {
            buffer.writeEnum(value.side)
            buffer.writeBool(value.isEmpty)
            buffer.writeBool(value.isCurrent)
            // This mirrors the read path. A null fileId writes only the absence marker, and a
            // non-null one writes its concrete subtype.
            buffer.writeNullable(value.fileId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The classes must match exactly, so an instance of any other class is never equal, even
        // if its fields match.
        if (other == null || other.javaClass != this.javaClass) return false
        
        other as DiffSideData
        
        if (side != other.side) return false
        if (isEmpty != other.isEmpty) return false
        if (isCurrent != other.isCurrent) return false
        if (fileId != other.fileId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each field is folded in declaration order as result*31 plus the field's hash. A null
        // fileId adds 0, which keeps the hash consistent with equals.
        var result = 0
        result = result*31 + side.hashCode()
        result = result*31 + isEmpty.hashCode()
        result = result*31 + isCurrent.hashCode()
        result = result*31 + if (fileId != null) fileId.hashCode() else 0
        return result
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DiffSideData (")
        printer.indent {
            print("side = "); side.print(printer); println()
            print("isEmpty = "); isEmpty.print(printer); println()
            print("isCurrent = "); isCurrent.print(printer); println()
            print("fileId = "); fileId.print(printer); println()
        }
        printer.print(")")
    }
}
