/*
 * Carries a code vision entry that adds nothing to the fields inherited from CodeVisionEntryBase,
 * and moves it across the rd protocol. The companion's read rebuilds an instance field by field,
 * while its write hands off to the private instance write. Both must keep one order: providerId,
 * the nullable polymorphic icon, longPresentation, tooltip, then extraActions. equals, hashCode
 * and print cover these same five fields.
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

class ZeroWidthCodeVisionEntry (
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
    
    companion object : IMarshaller<ZeroWidthCodeVisionEntry> {
        override val _type: KClass<ZeroWidthCodeVisionEntry> = ZeroWidthCodeVisionEntry::class
        /**
         * Type id for this marshaller; the other side must use the same value to find this reader,
         * so changing it stops entries sent by the peer from decoding.
         */
        override val id: RdId get() = RdId(7364739275509567634)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ZeroWidthCodeVisionEntry  {
            val providerId_ = buffer.readString()
            // The icon arrives as a presence flag, then, if present, a polymorphic payload whose
            // IconModel subtype the serializers resolve; the cast only narrows the result.
            val icon_ = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel.Companion) as IconModel }
            val longPresentation_ = buffer.readString()
            val tooltip_ = buffer.readString()
            val extraActions_ = buffer.readList { CodeVisionEntryExtraActionModel.read(ctx, buffer) }
            return ZeroWidthCodeVisionEntry(providerId_, icon_, longPresentation_, tooltip_, extraActions_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ZeroWidthCodeVisionEntry)  {
            value.write(ctx, buffer)
        }
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeString(providerId)
        // Writing polymorphically tags the icon with its runtime type so read can rebuild the
        // subtype; a null icon writes only the absence flag.
        buffer.writeNullable(icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeString(longPresentation)
        buffer.writeString(tooltip)
        buffer.writeList(extraActions) { v -> CodeVisionEntryExtraActionModel.write(ctx, buffer, v) }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so another CodeVisionEntryBase subclass with
        // identical field values is not equal.
        if (other == null || other::class != this::class) return false
        
        other as ZeroWidthCodeVisionEntry
        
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
        __r = __r*31 + providerId.hashCode()
        // Folds the fields with a 31 multiplier in the order equals checks them; a null icon adds
        // 0, so that step just multiplies the running value by 31.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + longPresentation.hashCode()
        __r = __r*31 + tooltip.hashCode()
        __r = __r*31 + extraActions.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ZeroWidthCodeVisionEntry (")
        printer.indent {
            print("providerId = "); providerId.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("longPresentation = "); longPresentation.print(printer); println()
            print("tooltip = "); tooltip.print(printer); println()
            print("extraActions = "); extraActions.print(printer); println()
        }
        printer.print(")")
    }
    override fun toString(): String {
        // singleLine makes the indented block that print produces come out on one line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
