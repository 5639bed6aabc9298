/*
 * Describes a code vision entry presented as plain text, adding a text field to the values kept by
 * CodeVisionEntryBase, and serializes it over the rd protocol. The companion read and the private
 * write share one wire order: the five base-class fields first and text last, even though the
 * constructor takes text first. equals, hashCode and print cover both the inherited fields and
 * text.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class TextCodeVisionEntry (
    val text: String,
    providerId: String,
    icon: IconModel?,
    longPresentation: String,
    tooltip: String,
    extraActions: List<CodeVisionEntryExtraActionModel>
) : CodeVisionEntryBase(providerId, icon, longPresentation, tooltip, extraActions)
{
    companion object : IMarshaller<TextCodeVisionEntry> {
        override val _type: KClass<TextCodeVisionEntry> = TextCodeVisionEntry::class
        /**
         * Constant type identifier; the getter builds a new RdId with the same value each time.
         */
        override val id: RdId get() = RdId(7328418833711195453)
        
        /**
         * Reads the inherited fields first and text last, matching write exactly. Any reordering
         * misaligns every field after the change.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): TextCodeVisionEntry  {
            val providerId = buffer.readString()
            // The icon has a presence flag. When present, it is decoded polymorphically, so any
            // concrete IconModel subtype can arrive here.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            val longPresentation = buffer.readString()
            val tooltip = buffer.readString()
            // Each list element is decoded by CodeVisionEntryExtraActionModel's own read, so
            // changing that type's layout changes this one's too.
            val extraActions = buffer.readList { CodeVisionEntryExtraActionModel.read(ctx, buffer) }
            val text = buffer.readString()
            // Arguments are passed in constructor order, with text first, not in the wire order.
            return TextCodeVisionEntry(text, providerId, icon, longPresentation, tooltip, extraActions)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: TextCodeVisionEntry)  {
            value.write(ctx, buffer)
        }
    }
    
    /**
     * Writes the five base-class fields, then text, mirroring the companion read.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(providerId)
        buffer.writeNullable(icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeString(longPresentation)
        buffer.writeString(tooltip)
        buffer.writeList(extraActions) { v -> CodeVisionEntryExtraActionModel.write(ctx, buffer, v) }
        buffer.writeString(text)
    }
    
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Requires the exact same runtime class, so an entry of another CodeVisionEntryBase
        // subtype with matching fields is unequal.
        if (other?.javaClass != javaClass) return false
        
        other as TextCodeVisionEntry
        
        if (text != other.text) return false
        if (providerId != other.providerId) return false
        if (icon != other.icon) return false
        if (longPresentation != other.longPresentation) return false
        if (tooltip != other.tooltip) return false
        // List inequality here compares elements pairwise using their own equals.
        if (extraActions != other.extraActions) return false
        
        return true
    }
    
    override fun hashCode(): Int  {
        // Folds the fields with a multiplier of 31, starting with text. A null icon contributes 0,
        // and the list contributes its element-based hash.
        var __r = 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + providerId.hashCode()
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + longPresentation.hashCode()
        __r = __r*31 + tooltip.hashCode()
        __r = __r*31 + extraActions.hashCode()
        return __r
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("TextCodeVisionEntry (")
        printer.indent {
            print("text = "); text.print(printer); println()
            print("providerId = "); providerId.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("longPresentation = "); longPresentation.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("extraActions = "); extraActions.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Same field dump as print, rendered on one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
