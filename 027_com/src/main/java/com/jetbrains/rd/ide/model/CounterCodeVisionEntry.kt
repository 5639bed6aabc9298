/*
 * Serializes a code vision entry that adds a count and a text to the fields of
 * CodeVisionEntryBase. On the wire the inherited fields come first (providerId, icon,
 * longPresentation, tooltip, extraActions), followed by count and text. read restores them in
 * exactly that order before calling the constructor. print and toString show only count, text and
 * providerId.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readList
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Code vision entry that shows a count with its text (as "3 usages"). The base-class fields travel on the wire ahead of
 * its own.
 */
class CounterCodeVisionEntry (
    val count: Int,
    val text: String,
    providerId: String,
    icon: IconModel?,
    longPresentation: String,
    tooltip: String,
    extraActions: List<CodeVisionEntryExtraActionModel>
) : CodeVisionEntryBase(providerId, icon, longPresentation, tooltip, extraActions)
{
    companion object : IMarshaller<CounterCodeVisionEntry> {
        override val _type: KClass<CounterCodeVisionEntry> = CounterCodeVisionEntry::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CounterCodeVisionEntry  {
            val providerId = buffer.readString()
            // The icon is optional: readNullable wraps a polymorphic read of IconModel, with the
            // concrete class chosen by the serializers from the data, and the result is cast to
            // IconModel.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel }
            val longPresentation = buffer.readString()
            val tooltip = buffer.readString()
            val extraActions = buffer.readList { CodeVisionEntryExtraActionModel.read(ctx, buffer) }
            val count = buffer.readInt()
            val text = buffer.readString()
            // Constructor order differs from wire order: count and text come first here even
            // though they were read last.
            return CounterCodeVisionEntry(count, text, providerId, icon, longPresentation, tooltip, extraActions)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CounterCodeVisionEntry)  {
            buffer.writeString(value.providerId)
            // Mirrors the nullable polymorphic read above, so a null icon skips the polymorphic
            // write.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeString(value.longPresentation)
            buffer.writeString(value.tooltip)
            buffer.writeList(value.extraActions) { v -> CodeVisionEntryExtraActionModel.write(ctx, buffer, v) }
            buffer.writeInt(value.count)
            buffer.writeString(value.text)
        }
    }
    
    override fun print(printer: PrettyPrinter)  {
        printer.println("CounterCodeVisionEntry (")
        printer.indent {
            print("count = "); count.print(printer); println()
            print("text = "); text.print(printer); println()
            print("providerId = "); providerId.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
