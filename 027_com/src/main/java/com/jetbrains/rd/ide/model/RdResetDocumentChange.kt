/*
 * Carries a full-text replacement of a document together with the base change fields: document id,
 * new and old versions, and a unique id. The companion marshals these in a fixed field order, and
 * equals, hashCode and print cover all five fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A change that replaces the whole document text. Ranges are not shifted across it.
 */
class RdResetDocumentChange (
    val text: String,
    documentId: RdDocumentId,
    newVersion: RdDocumentVersion,
    oldVersion: RdDocumentVersion,
    uniqueId: String
 ) : RdDocumentChangeBase (documentId, newVersion, oldVersion, uniqueId) {
    
    companion object : IMarshaller<RdResetDocumentChange> {
        override val _type: KClass<RdResetDocumentChange> = RdResetDocumentChange::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdResetDocumentChange {
            // The document id is read polymorphically, so its concrete subtype comes from the
            // stream; the result is cast to RdDocumentId.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val newVersion = RdDocumentVersion.read(ctx, buffer)
            val oldVersion = RdDocumentVersion.read(ctx, buffer)
            val uniqueId = buffer.readString()
            // text is the first constructor argument but the last field on the wire; read and
            // write must keep this same order.
            val text = buffer.readString()
            return RdResetDocumentChange(text, documentId, newVersion, oldVersion, uniqueId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdResetDocumentChange)  {
            // Write order is documentId, newVersion, oldVersion, uniqueId, text, matching read
            // step for step; reordering either side misreads every later field.
            ctx.serializers.writePolymorphic(ctx, buffer, value.documentId)
            RdDocumentVersion.write(ctx, buffer, value.newVersion)
            RdDocumentVersion.write(ctx, buffer, value.oldVersion)
            buffer.writeString(value.uniqueId)
            buffer.writeString(value.text)
        }
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdResetDocumentChange
        
        // All five fields must match; the class check above keeps a different change subtype with
        // equal base fields from comparing equal.
        if (text != other.text) return false
        if (documentId != other.documentId) return false
        if (newVersion != other.newVersion) return false
        if (oldVersion != other.oldVersion) return false
        if (uniqueId != other.uniqueId) return false
        
        return true
    }
    override fun hashCode(): Int {
        var __r = 0
        // Fields are folded in the same order equals lists them, each step multiplying the running
        // value by 31 before adding the next hash.
        __r = __r*31 + text.hashCode()
        __r = __r*31 + documentId.hashCode()
        __r = __r*31 + newVersion.hashCode()
        __r = __r*31 + oldVersion.hashCode()
        __r = __r*31 + uniqueId.hashCode()
        return __r
    }
    override fun print(printer: PrettyPrinter)   {
        printer.println("RdResetDocumentChange (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("documentId = "); documentId.print(printer); println()
            print("newVersion = "); newVersion.print(printer); println()
            print("oldVersion = "); oldVersion.print(printer); println()
            print("uniqueId = "); uniqueId.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
