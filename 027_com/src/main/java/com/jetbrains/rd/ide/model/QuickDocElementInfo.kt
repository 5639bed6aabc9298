/*
 * Holds what is needed to show a quick documentation entry: a rich text description plus an
 * optional name, ids, location text and location icon. The companion marshaller reads the fields
 * in declaration order. Writing goes through the private instance write, which emits them in the
 * same order. The description is written directly. Each optional field is wrapped so that null
 * survives the round trip. The icon is written polymorphically, so its concrete subtype is kept.
 * Although it is a data class, equals, hashCode and print are written out by hand over all six
 * fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Contains documentation description related information
 * @property descriptionHtml Description in HTML format. Mandatory.
 * @property presentableName Presentable name of the element. Optional.
 * @property elementId Id of the element. Optional.
 * @property elementCLRName CLR Name of the element. Optional.
 * @property locationText Element location text. Optional.
 * @property locationIcon Element location icon. Optional.
 */
data class QuickDocElementInfo (
    val descriptionHtml: RichAttributedTextModel,
    val presentableName: String?,
    val elementId: String?,
    val elementCLRName: String?,
    val locationText: String?,
    val locationIcon: IconModel?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<QuickDocElementInfo> {
        override val _type: KClass<QuickDocElementInfo> = QuickDocElementInfo::class
        
        /**
         * A constant type id, rebuilt on each get, that identifies this type to the serializers.
         */
        override val id: RdId get() = RdId(-8515455233787262548)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): QuickDocElementInfo  {
            // Reads the description first and with no null wrapper, because it is never null; this
            // must stay first to match write.
            val descriptionHtml = RichAttributedTextModel.read(ctx, buffer)
            // readNullable pairs with writeNullable in write, so a null written there comes back
            // as null here.
            val presentableName = buffer.readNullable { buffer.readString() }
            val elementId = buffer.readNullable { buffer.readString() }
            val elementCLRName = buffer.readNullable { buffer.readString() }
            val locationText = buffer.readNullable { buffer.readString() }
            // Reads the icon through the serializers registry with IconModel.Companion and casts
            // the result to IconModel; this restores whichever concrete icon type writePolymorphic
            // recorded.
            val locationIcon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel }
            return QuickDocElementInfo(descriptionHtml, presentableName, elementId, elementCLRName, locationText, locationIcon)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: QuickDocElementInfo)  {
            value.write(ctx, buffer)
        }
        
        
    } //companion
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Writes the mandatory description directly, with no presence marker.
        RichAttributedTextModel.write(ctx, buffer, descriptionHtml)
        // Each optional string is written inside writeNullable, in the order that read consumes
        // them; reordering these lines would misread every field that follows.
        buffer.writeNullable(presentableName) { buffer.writeString(it) }
        buffer.writeNullable(elementId) { buffer.writeString(it) }
        buffer.writeNullable(elementCLRName) { buffer.writeString(it) }
        buffer.writeNullable(locationText) { buffer.writeString(it) }
        // Writes the icon with its runtime type, so any IconModel subtype can be sent and read
        // back polymorphically.
        buffer.writeNullable(locationIcon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Uses an exact class check, so only instances of this precise class can be equal.
        if (other == null || other::class != this::class) return false
        
        other as QuickDocElementInfo
        
        if (descriptionHtml != other.descriptionHtml) return false
        if (presentableName != other.presentableName) return false
        if (elementId != other.elementId) return false
        if (elementCLRName != other.elementCLRName) return false
        if (locationText != other.locationText) return false
        // Compares the icon with its own equals; two nulls count as equal.
        if (locationIcon != other.locationIcon) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + descriptionHtml.hashCode()
        // A null field contributes 0 at its position, so the field order still shapes the final
        // hash.
        __r = __r*31 + (presentableName?.hashCode() ?: 0)
        __r = __r*31 + (elementId?.hashCode() ?: 0)
        __r = __r*31 + (elementCLRName?.hashCode() ?: 0)
        __r = __r*31 + (locationText?.hashCode() ?: 0)
        __r = __r*31 + (locationIcon?.hashCode() ?: 0)
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("QuickDocElementInfo (")
        printer.indent {
            print("descriptionHtml = "); descriptionHtml.print(printer); println()
            // The imported print extension is called on a nullable value, so null fields are
            // printed as well.
            print("presentableName = "); presentableName.print(printer); println()
            print("elementId = "); elementId.print(printer); println()
            print("elementCLRName = "); elementCLRName.print(printer); println()
            print("locationText = "); locationText.print(printer); println()
            print("locationIcon = "); locationIcon.print(printer); println()
        }
        printer.print(")")
    }
}
