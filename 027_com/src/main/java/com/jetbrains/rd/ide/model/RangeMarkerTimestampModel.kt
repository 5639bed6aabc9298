/*
 * Captures a text range, a flag allowing inner modifications and a document timestamp model as one
 * value of the UpgradableActionTimestampModel hierarchy. The companion marshaller writes the
 * range, the flag and the document in that order, handing the two nested values to their own
 * marshallers. Reading must consume the fields in exactly that order, or every later field is read
 * from the wrong bytes. The class is not a data class, so equals, hashCode and toString are
 * spelled out by hand over the same three fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RangeMarkerTimestampModel (
    val range: RdTextRange,
    val allowInnerModifications: Boolean,
    val document: DocumentTimestampModel
) : UpgradableActionTimestampModel()
 {
    //companion
    
    companion object : IMarshaller<RangeMarkerTimestampModel> {
        override val _type: KClass<RangeMarkerTimestampModel> = RangeMarkerTimestampModel::class
        /**
         * A fixed id returned by a getter; readers and writers of this marshaller must agree on
         * it.
         */
        override val id: RdId get() = RdId(1143364400613657239)
        
        /**
         * Nested reads run in sequence on the same buffer, so each one starts where the previous
         * one stopped: range first, then a single boolean, then the document model.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RangeMarkerTimestampModel  {
            val range = RdTextRange.read(ctx, buffer)
            val allowInnerModifications = buffer.readBool()
            val document = DocumentTimestampModel.read(ctx, buffer)
            return RangeMarkerTimestampModel(range, allowInnerModifications, document)
        }
        
        /**
         * Mirrors read step by step; adding a field means inserting it at the same position in
         * both methods.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RangeMarkerTimestampModel)  {
            RdTextRange.write(ctx, buffer, value.range)
            buffer.writeBool(value.allowInnerModifications)
            DocumentTimestampModel.write(ctx, buffer, value.document)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Matching on the exact runtime class means an instance of a subclass never equals an
        // instance of this class.
        if (other == null || other::class != this::class) return false
        
        other as RangeMarkerTimestampModel
        
        if (range != other.range) return false
        if (allowInnerModifications != other.allowInnerModifications) return false
        if (document != other.document) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Folds the three field hashes with the usual multiplier 31, so changing the order of
        // these lines changes the resulting hash.
        var __r = 0
        __r = __r*31 + range.hashCode()
        __r = __r*31 + allowInnerModifications.hashCode()
        __r = __r*31 + document.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RangeMarkerTimestampModel (")
        printer.indent {
            print("range = "); range.print(printer); println()
            print("allowInnerModifications = "); allowInnerModifications.print(printer); println()
            print("document = "); document.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Renders the same output as print, but through a single-line printer, so the text stays on
     * one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
