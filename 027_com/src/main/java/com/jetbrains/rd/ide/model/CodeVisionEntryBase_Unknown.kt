/*
 * Carries the five CodeVisionEntryBase fields plus an unknownId and a byte array, as an
 * IUnknownInstance. The companion marshaller can only write: it emits the base fields in their
 * fixed order and then appends the held bytes. Equality, hashing and printing look only at the
 * base fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class CodeVisionEntryBase_Unknown(
    providerId: String,
    icon: IconModel?,
    longPresentation: String,
    tooltip: String,
    extraActions: List<CodeVisionEntryExtraActionModel>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : CodeVisionEntryBase (providerId, icon, longPresentation, tooltip, extraActions), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<CodeVisionEntryBase_Unknown> {
        override val _type: KClass<CodeVisionEntryBase_Unknown> = CodeVisionEntryBase_Unknown::class
        
        @Suppress("UNREACHABLE_CODE")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionEntryBase_Unknown  {
            // This marshaller never produces an instance, because every call throws
            // NotImplementedError.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionEntryBase_Unknown)  {
            buffer.writeString(value.providerId)
            // The icon goes through the polymorphic serializer, so its concrete type is handled at
            // write time. A null icon is written through the nullable wrapper instead.
            buffer.writeNullable(value.icon) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            buffer.writeString(value.longPresentation)
            buffer.writeString(value.tooltip)
            // Each extra action is written by its own marshaller, in list order.
            buffer.writeList(value.extraActions) { v -> CodeVisionEntryExtraActionModel.write(ctx, buffer, v) }
            // The unknownBytes are appended after all base fields, so the base layout stays at the
            // front of the record.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
        
        
        /**
         * Fixed identifier for this type in serialization. Both peers must agree on it.
         */
        override val id: RdId get() = RdId(6899058646805595782)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CodeVisionEntryBase_Unknown
        
        // Neither unknownId nor unknownBytes takes part in equality, so two instances that differ
        // only there compare equal. hashCode uses the same five fields, which keeps the two
        // consistent.
        if (providerId != other.providerId) return false
        if (icon != other.icon) return false
        if (longPresentation != other.longPresentation) return false
        if (tooltip != other.tooltip) return false
        if (extraActions != other.extraActions) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + providerId.hashCode()
        // A null icon contributes 0 to the running 31-based hash.
        __r = __r*31 + if (icon != null) icon.hashCode() else 0
        __r = __r*31 + longPresentation.hashCode()
        __r = __r*31 + tooltip.hashCode()
        __r = __r*31 + extraActions.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeVisionEntryBase_Unknown (")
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
        // Renders the same fields as print, but on a single line.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
