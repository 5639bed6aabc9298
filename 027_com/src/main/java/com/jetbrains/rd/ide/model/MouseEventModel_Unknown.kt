/*
 * Represents a mouse event whose subtype tag was not recognised. It keeps the common
 * MouseEventModel fields, the unknown type id and the bytes that followed them. Its companion
 * marshaller can only write, because read always throws, so these instances are only ever
 * re-serialised. Writing emits the base fields in a fixed order and then the retained bytes.
 * Equality, hashing and printing cover only the base fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.NotImplementedError
import kotlin.reflect.KClass

/**
 *  Some bytes sent from platform which did not match any registered subtype.
 */
class MouseEventModel_Unknown (
    id: Int,
    modifiers: Int,
    x: Int,
    y: Int,
    clickCount: Int,
    button: Int,
    componentRect: ComponentRect,
    windowRect: ComponentRect,
    componentId: Int?,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : MouseEventModel(id, modifiers, x, y, clickCount, button, componentRect, windowRect, componentId), IUnknownInstance  {
    //companion
    
    companion object : IMarshaller<MouseEventModel_Unknown> {
        /**
         * Fixed type id for this marshaller, which is a separate value from each instance's
         * unknownId.
         */
        override val id: RdId get() = RdId(-6936030477803954036)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<MouseEventModel_Unknown> = MouseEventModel_Unknown::class as KClass<MouseEventModel_Unknown>
        
        /**
         * Always throws NotImplementedError, so a MouseEventModel_Unknown can never be decoded
         * through this marshaller.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseEventModel_Unknown {
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        /**
         * Delegates to the private instance write, which is the only path by which the retained
         * bytes reach a buffer.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseEventModel_Unknown)  {
            value.write(ctx, buffer)
        }
        
        
    }
    
    /**
     * The field order here must match what readers of MouseEventModel expect. unknownBytes go
     * last, so the unrecognised part follows the fields that were understood.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(id)
        buffer.writeInt(modifiers)
        buffer.writeInt(x)
        buffer.writeInt(y)
        buffer.writeInt(clickCount)
        buffer.writeInt(button)
        ComponentRect.write(ctx, buffer, componentRect)
        ComponentRect.write(ctx, buffer, windowRect)
        // The int is written only when componentId is non-null, and writeNullable records which
        // case applies.
        buffer.writeNullable(componentId) { buffer.writeInt(it) }
        buffer.writeByteArrayRaw(unknownBytes)
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Also returns false for null, since other?.javaClass is then null, and for any other
        // MouseEventModel subtype.
        if (javaClass != other?.javaClass) return false
        
        other as MouseEventModel_Unknown
        
        if (id != other.id) return false
        if (modifiers != other.modifiers) return false
        if (x != other.x) return false
        if (y != other.y) return false
        if (clickCount != other.clickCount) return false
        if (button != other.button) return false
        if (componentRect != other.componentRect) return false
        if (windowRect != other.windowRect) return false
        if (componentId != other.componentId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each step multiplies by 31 and adds the next field's hash, and a null componentId adds
        // 0. For example, with id=1 and modifiers=0 the running value is 1 after id and 31 after
        // modifiers.
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        __r = __r*31 + clickCount.hashCode()
        __r = __r*31 + button.hashCode()
        __r = __r*31 + componentRect.hashCode()
        __r = __r*31 + windowRect.hashCode()
        __r = __r*31 + if (componentId != null) componentId.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("MouseEventModel_Unknown (")
        printer.indent {
            print("id = "); id.print(printer); println()
            print("modifiers = "); modifiers.print(printer); println()
            print("x = "); x.print(printer); println()
            print("y = "); y.print(printer); println()
            print("clickCount = "); clickCount.print(printer); println()
            print("button = "); button.print(printer); println()
            print("componentRect = "); componentRect.print(printer); println()
            print("windowRect = "); windowRect.print(printer); println()
            print("componentId = "); componentId.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Prints into a single-line PrettyPrinter and returns its text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
