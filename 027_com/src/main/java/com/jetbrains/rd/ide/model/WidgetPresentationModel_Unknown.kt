/*
 * Stands for a WidgetPresentationModel of a subtype this side cannot resolve. It keeps the base
 * model's shortcut text, tooltip text and click signal, along with the unknown type's id and raw
 * bytes. write sends the three known members and then the kept bytes, while read always throws.
 * Equality, hash and printing use only the three base members.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class WidgetPresentationModel_Unknown (
    _shortcutText: RdProperty<String?>,
    _tooltipText: RdProperty<String?>,
    _click: RdSignal<MouseEventModel>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : WidgetPresentationModel(_shortcutText, _tooltipText, _click), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<WidgetPresentationModel_Unknown> {
        override val _type: KClass<WidgetPresentationModel_Unknown> = WidgetPresentationModel_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WidgetPresentationModel_Unknown  {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WidgetPresentationModel_Unknown)  {
            // Members go out as shortcut text, tooltip text, click, and then the kept bytes, and
            // unknownId is never written.
            RdProperty.write(ctx, buffer, value._shortcutText)
            RdProperty.write(ctx, buffer, value._tooltipText)
            RdSignal.write(ctx, buffer, value._click)
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as WidgetPresentationModel_Unknown
        
        // unknownId and unknownBytes take no part, so two instances with different raw bytes but
        // equal members are equal.
        if (_shortcutText != other._shortcutText) return false
        if (_tooltipText != other._tooltipText) return false
        if (_click != other._click) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Each step multiplies by 31 and adds one member's hash, so with hashes a, b and c the
        // result is (a*31 + b)*31 + c, covering the same three members equals compares.
        __r = __r*31 + _shortcutText.hashCode()
        __r = __r*31 + _tooltipText.hashCode()
        __r = __r*31 + _click.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("WidgetPresentationModel_Unknown (")
        printer.indent {
            print("_shortcutText = "); _shortcutText.print(printer); println()
            print("_tooltipText = "); _tooltipText.print(printer); println()
            print("_click = "); _click.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): WidgetPresentationModel_Unknown = WidgetPresentationModel_Unknown(_shortcutText, _tooltipText, _click, unknownId, unknownBytes)
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
