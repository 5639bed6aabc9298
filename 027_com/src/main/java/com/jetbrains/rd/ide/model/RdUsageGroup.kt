/*
 * Describes a usage group by grouping-rule id, display text, optional icon, priority and an
 * overridesRoot flag, with the last two defaulting to 0 and false. The marshaller sends both
 * strings through the context's intern handling under the scope name "UsagesInternScope", then the
 * icon as a nullable polymorphic value, then priority and the flag. Read consumes the same fields
 * in the same order. The pretty-printer lists every field in an indented block.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readInterned
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeInterned
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdUsageGroup (
    val groupingRuleId: String,
    val text: String,
    val icon: IconModel?,
    val priority: Int = 0,
    val overridesRoot: Boolean = false
) : IPrintable {
    
    companion object : IMarshaller<RdUsageGroup> {
        override val _type: KClass<RdUsageGroup> = RdUsageGroup::class
        override val id: RdId get() = RdId(-1313345034073798429)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdUsageGroup  {
            // The scope name here must match the one write uses for the same field.
            val groupingRuleId = ctx.readInterned(buffer, "UsagesInternScope") { _, _ -> buffer.readString() }
            val text = ctx.readInterned(buffer, "UsagesInternScope") { _, _ -> buffer.readString() }
            // ctx.serializers resolves the concrete IconModel subtype, with IconModel passed as
            // the marshaller; readNullable handles the absent case that writeNullable records.
            val icon = buffer.readNullable { ctx.serializers.readPolymorphic<IconModel>(ctx, buffer, IconModel)}
            val priority = buffer.readInt()
            val overridesRoot = buffer.readBool()
            return RdUsageGroup(groupingRuleId, text, icon, priority, overridesRoot)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdUsageGroup)  {
            // The lambda writes the string it is handed as internedValue, not value.groupingRuleId
            // directly.
            ctx.writeInterned(buffer, value.groupingRuleId, "UsagesInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            ctx.writeInterned(buffer, value.text, "UsagesInternScope") { _, _, internedValue -> buffer.writeString(internedValue) }
            buffer.writeNullable(value.icon) { v -> ctx.serializers.writePolymorphic(ctx, buffer, v)}
            // Priority and overridesRoot are written even when they hold their defaults, so the
            // stream always contains these two fields.
            buffer.writeInt(value.priority)
            buffer.writeBool(value.overridesRoot)
        }
        
    }
    override fun print(printer: PrettyPrinter) {
        printer.println("RdUsageGroup (")
        printer.indent {
            print("groupingRuleId = "); groupingRuleId.print(printer); println()
            print("text = "); text.print(printer); println()
            print("icon = "); icon.print(printer); println()
            print("priority = "); priority.print(printer); println()
            print("overridesRoot = "); overridesRoot.print(printer); println()
        }
        printer.print(")")
    }
}
