/*
 * Carries one text edit of a document and moves it across an rd buffer: offsets, old and new text,
 * modification kind, versions and identity. The companion marshaller reads the fields in a fixed
 * order. The inherited document id, versions and unique id come first, then this class's own
 * fields. The private write emits them in that same order, so any added or moved field must change
 * both sides together. Equality and hashing walk a fixed list of fields, and toString reuses the
 * multi-field pretty printer on a single line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdDocumentChange (
    val offset: Int,
    val moveOffset: Int,
    val newText: String,
    val oldText: String,
    val modificationKind: RdTextModificationKind,
    val oldDocumentLength: Int,
    val text: String?,
    val isWholeTextReplaced: Boolean?,
    documentId: RdDocumentId,
    newVersion: RdDocumentVersion,
    oldVersion: RdDocumentVersion,
    uniqueId: String
 ) : RdDocumentChangeBase (documentId, newVersion, oldVersion, uniqueId) {
    //companion
    
    companion object : IMarshaller<RdDocumentChange> {
        override val _type: KClass<RdDocumentChange> = RdDocumentChange::class
        /**
         * Identifies this type in polymorphic streams, so both ends of the connection must use the
         * same value.
         */
        override val id: RdId get() = RdId(-3760918141600716368L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdDocumentChange {
            // Base-class fields come first, matching the order in which write emits them;
            // documentId is read polymorphically because its concrete subtype travels with it.
            val documentId = ctx.serializers.readPolymorphic(ctx, buffer, RdDocumentId) as RdDocumentId
            val newVersion = RdDocumentVersion.read(ctx, buffer)
            val oldVersion = RdDocumentVersion.read(ctx, buffer)
            val uniqueId = buffer.readString()
            val offset = buffer.readInt()
            val moveOffset = buffer.readInt()
            val newText = buffer.readString()
            val oldText = buffer.readString()
            // The kind travels as its ordinal (see write), so reordering the enum's constants
            // changes what stored or in-flight values mean.
            val modificationKind = buffer.readEnum<RdTextModificationKind>()
            val oldDocumentLength = buffer.readInt()
            // Each nullable field is preceded by a boolean presence flag: false yields null
            // without reading a value, and true reads the string or boolean that follows.
            val text = if (buffer.readBoolean()) buffer.readString() else null
            val isWholeTextReplaced = if (buffer.readBoolean()) buffer.readBool() else null
            return RdDocumentChange(offset, moveOffset, newText, oldText, modificationKind, oldDocumentLength, text, isWholeTextReplaced, documentId, newVersion, oldVersion, uniqueId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdDocumentChange)  {
            value.write(ctx, buffer)
        }
        
        
    }
    /**
     * Must emit fields in exactly the order read consumes them; the buffer carries no field tags,
     * so a mismatch shifts every later value.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        ctx.serializers.writePolymorphic(ctx, buffer, documentId)
        RdDocumentVersion.write(ctx, buffer, newVersion)
        RdDocumentVersion.write(ctx, buffer, oldVersion)
        buffer.writeString(uniqueId)
        buffer.writeInt(offset)
        buffer.writeInt(moveOffset)
        buffer.writeString(newText)
        buffer.writeString(oldText)
        buffer.writeInt(modificationKind.ordinal)
        buffer.writeInt(oldDocumentLength)
        // writeNullable has to produce the presence flag that read checks before text and
        // isWholeTextReplaced.
        buffer.writeNullable(text) { buffer.writeString(it) }
        buffer.writeNullable(isWholeTextReplaced) { buffer.writeBool(it) }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only an instance of exactly this class gets past this check, so the cast on the next
        // line cannot fail.
        if (other == null || other::class != this::class) return false
        
        other as RdDocumentChange
        
        if (offset != other.offset) return false
        if (moveOffset != other.moveOffset) return false
        if (newText != other.newText) return false
        if (oldText != other.oldText) return false
        if (modificationKind != other.modificationKind) return false
        if (oldDocumentLength != other.oldDocumentLength) return false
        if (isWholeTextReplaced != other.isWholeTextReplaced) return false
        if (documentId != other.documentId) return false
        if (newVersion != other.newVersion) return false
        if (oldVersion != other.oldVersion) return false
        if (uniqueId != other.uniqueId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Each step multiplies the running value by 31 and adds the next field's hash, so field
        // order affects the result; a null isWholeTextReplaced adds 0.
        __r = __r*31 + offset.hashCode()
        __r = __r*31 + moveOffset.hashCode()
        __r = __r*31 + newText.hashCode()
        __r = __r*31 + oldText.hashCode()
        __r = __r*31 + modificationKind.hashCode()
        __r = __r*31 + oldDocumentLength.hashCode()
        __r = __r*31 + if (isWholeTextReplaced != null) isWholeTextReplaced.hashCode() else 0
        __r = __r*31 + documentId.hashCode()
        __r = __r*31 + newVersion.hashCode()
        __r = __r*31 + oldVersion.hashCode()
        __r = __r*31 + uniqueId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)   {
        printer.println("RdDocumentChange (")
        printer.indent {
            print("offset = "); offset.print(printer); println()
            print("moveOffset = "); moveOffset.print(printer); println()
            print("newText = "); newText.print(printer); println()
            print("oldText = "); oldText.print(printer); println()
            print("modificationKind = "); modificationKind.print(printer); println()
            print("oldDocumentLength = "); oldDocumentLength.print(printer); println()
            print("text = "); text.print(printer); println()
            print("isWholeTextReplaced = "); isWholeTextReplaced.print(printer); println()
            print("documentId = "); documentId.print(printer); println()
            print("newVersion = "); newVersion.print(printer); println()
            print("oldVersion = "); oldVersion.print(printer); println()
            print("uniqueId = "); uniqueId.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * singleLine makes the indented, multi-line output of print come out as one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
