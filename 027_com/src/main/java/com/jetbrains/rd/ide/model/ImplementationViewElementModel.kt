/*
 * Describes one entry shown in an implementation view: a numeric id, an optional name, display
 * text, optional location text and icon, an optional containing document and three integer
 * offsets. The companion marshaller writes the fields in declaration order, and read rebuilds them
 * in exactly that order, so the two methods must change together. Nullable fields go through
 * writeNullable and readNullable. The icon and the document are declared by their base types, so
 * they are written polymorphically and the concrete subtype survives the trip. equals and hashCode
 * cover all nine fields, and print lists each one on its own indented line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class ImplementationViewElementModel (
    val id: kotlin.Int,
    val name: kotlin.String?,
    val presentableText: kotlin.String,
    val locationText: kotlin.String?,
    val locationIcon: IconModel?,
    val containingFile: RdDocumentId?,
    val startOffset: kotlin.Int,
    val endOffset: kotlin.Int,
    val navigationOffset: kotlin.Int
) : IPrintable {
    
    companion object : IMarshaller<ImplementationViewElementModel> {
        override val _type: KClass<ImplementationViewElementModel> = ImplementationViewElementModel::class
        override val id: RdId get() = RdId(-609712004114522729)
        
        /**
         * Reads in the same order that write uses. Any mismatch shifts every later field and
         * corrupts the rest of the value.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ImplementationViewElementModel {
            val id = buffer.readInt()
            val name = buffer.readNullable { buffer.readString() }
            val presentableText = buffer.readString()
            val locationText = buffer.readNullable { buffer.readString() }
            // Reads whichever IconModel subtype the writer sent, using the serializers registered
            // in ctx. The containingFile line below works the same way for RdDocumentId.
            val locationIcon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel) }
            val containingFile = buffer.readNullable { ctx.serializers.readPolymorphic<RdDocumentId>(ctx, buffer, RdDocumentId) }
            val startOffset = buffer.readInt()
            val endOffset = buffer.readInt()
            val navigationOffset = buffer.readInt()
            return ImplementationViewElementModel(id, name, presentableText, locationText, locationIcon, containingFile, startOffset, endOffset, navigationOffset)
        }
        
        /**
         * Each nullable field is written with writeNullable, which pairs with readNullable in
         * read. When the value is null, the lambda that writes the payload is skipped.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ImplementationViewElementModel)  {
            buffer.writeInt(value.id)
            buffer.writeNullable(value.name) { buffer.writeString(it) }
            buffer.writeString(value.presentableText)
            buffer.writeNullable(value.locationText) { buffer.writeString(it) }
            buffer.writeNullable(value.locationIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeNullable(value.containingFile) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeInt(value.startOffset)
            buffer.writeInt(value.endOffset)
            buffer.writeInt(value.navigationOffset)
        }
        
        
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as ImplementationViewElementModel
        
        if (id != other.id) return false
        if (name != other.name) return false
        if (presentableText != other.presentableText) return false
        if (locationText != other.locationText) return false
        if (locationIcon != other.locationIcon) return false
        if (containingFile != other.containingFile) return false
        if (startOffset != other.startOffset) return false
        if (endOffset != other.endOffset) return false
        if (navigationOffset != other.navigationOffset) return false
        
        return true
    }
    /**
     * Folds every field in declaration order with a multiplier of 31, and a null field adds 0. For
     * example, with id = 2 the first step gives 0*31 + 2 = 2. Each later field multiplies the
     * running value by 31 before adding its own hash.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + if (name != null) name.hashCode() else 0
        __r = __r*31 + presentableText.hashCode()
        __r = __r*31 + if (locationText != null) locationText.hashCode() else 0
        __r = __r*31 + if (locationIcon != null) locationIcon.hashCode() else 0
        __r = __r*31 + if (containingFile != null) containingFile.hashCode() else 0
        __r = __r*31 + startOffset.hashCode()
        __r = __r*31 + endOffset.hashCode()
        __r = __r*31 + navigationOffset.hashCode()
        return __r
    }
    /**
     * Writes one line per field, null fields included, inside an indented block. The closing
     * parenthesis follows with no trailing newline.
     */
    override fun print(printer: PrettyPrinter) {
        printer.println("ImplementationViewElementModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("name = "); name.print(printer); println()
            print("presentableText = "); presentableText.print(printer); println()
            print("locationText = "); locationText.print(printer); println()
            print("locationIcon = "); locationIcon.print(printer); println()
            print("containingFile = "); containingFile.print(printer); println()
            print("startOffset = "); startOffset.print(printer); println()
            print("endOffset = "); endOffset.print(printer); println()
            print("navigationOffset = "); navigationOffset.print(printer); println()
        }
        printer.print(")")
    }
}
