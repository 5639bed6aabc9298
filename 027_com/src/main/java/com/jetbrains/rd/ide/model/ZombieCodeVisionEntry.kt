/*
 * Carries a code vision entry that adds a nullable count and a text to the CodeVisionEntryBase
 * fields, and moves it across the rd protocol. The constructor takes count and text first, but
 * read and the private write both put the five base fields first, in the same order as
 * ZeroWidthCodeVisionEntry, and put count and text last. Those two methods must stay in step.
 * equals, hashCode and print include all seven fields, and toString renders print on one line.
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

class ZombieCodeVisionEntry (
    val count: Int?,
    val text: String,
    providerId: String,
    icon: IconModel?,
    longPresentation: String,
    tooltip: String,
    extraActions: List<CodeVisionEntryExtraActionModel>
) : CodeVisionEntryBase (
    providerId,
    icon,
    longPresentation,
    tooltip,
    extraActions
)
{
    //companion
    
    companion object : IMarshaller<ZombieCodeVisionEntry> {
        override val _type: KClass<ZombieCodeVisionEntry> = ZombieCodeVisionEntry::class
        /**
         * This type id differs from ZeroWidthCodeVisionEntry's, which lets a polymorphic reader
         * tell the two entry types apart; the peer must use the same value.
         */
        override val id: RdId get() = RdId(-2422610858419061788)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ZombieCodeVisionEntry  {
            val providerId_ = buffer.readString()
            val icon_ = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel }
            val longPresentation_ = buffer.readString()
            val tooltip_ = buffer.readString()
            val extraActions_ = buffer.readList { CodeVisionEntryExtraActionModel.read(ctx, buffer) }
            // count is read only after the base fields, even though it is the first constructor
            // argument; a presence flag comes before the int, so null and 0 stay distinct on the
            // wire.
            val count_ = buffer.readNullable { buffer.readInt() }
            val text_ = buffer.readString()
            // The values are passed back in the constructor's order: count and text first, then
            // the base fields.
            return ZombieCodeVisionEntry(count_, text_, providerId_, icon_, longPresentation_, tooltip_, extraActions_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ZombieCodeVisionEntry)  {
            value.write(ctx, buffer)
        }
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeString(providerId)
        buffer.writeNullable(icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeString(longPresentation)
        buffer.writeString(tooltip)
        buffer.writeList(extraActions) { v -> CodeVisionEntryExtraActionModel.write(ctx, buffer, v) }
        // This must mirror read: count and text go after extraActions, or the peer would decode
        // them as base fields.
        buffer.writeNullable(count) { buffer.writeInt(it) }
        buffer.writeString(text)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a ZeroWidthCodeVisionEntry or other subclass
        // with matching base fields is never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as ZombieCodeVisionEntry
        
        if (count != other.count) return false
        if (text != other.text) return false
        if (providerId != other.providerId) return false
        if (icon != other.icon) return false
        if (longPresentation != other.longPresentation) return false
        if (tooltip != other.tooltip) return false
        if (extraActions != other.extraActions) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // A null count adds 0, the same as a count of 0, so two entries that differ only in that
        // way get the same hash while equals still tells them apart.
        __r = __r*31 + if (count != null) count.hashCode() else 0
        __r = __r*31 + text.hashCode()
        __r = __r*31 + providerId.hashCode()
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + longPresentation.hashCode()
        __r = __r*31 + tooltip.hashCode()
        __r = __r*31 + extraActions.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ZombieCodeVisionEntry (")
        printer.indent {
            print("count = "); count.print(printer); println()
            print("text = "); text.print(printer); println()
            print("providerId = "); providerId.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("longPresentation = "); longPresentation.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("extraActions = "); extraActions.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine makes the indented multi-line output of print come out on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
