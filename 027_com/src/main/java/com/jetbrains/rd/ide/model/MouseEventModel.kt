/*
 * Carries one mouse input event as an open, immutable value: its position, button, click count,
 * modifiers, two rectangles and an optional component id. Its companion serializes the event and
 * acts as both a marshaller and an abstract declaration. The read and write methods handle the
 * known layout. When a payload's type identifier is not registered locally, readUnknownInstance
 * parses the known fields and keeps the trailing bytes. All three companion methods must process
 * the nine fields in the same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

open class MouseEventModel (
    val id: Int,
    val modifiers: Int,
    val x: Int,
    val y: Int,
    val clickCount: Int,
    val button: Int,
    val componentRect: ComponentRect,
    val windowRect: ComponentRect,
    val componentId: Int?
) : InputEventModel()
{
    /**
     * Uses the same 31-based fold over the same fields as equals. A null componentId contributes 0
     * through Kotlin's nullable hashCode.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + id.hashCode()
        __r = __r*31 + modifiers.hashCode()
        __r = __r*31 + x.hashCode()
        __r = __r*31 + y.hashCode()
        __r = __r*31 + clickCount.hashCode()
        __r = __r*31 + button.hashCode()
        __r = __r*31 + componentRect.hashCode()
        __r = __r*31 + windowRect.hashCode()
        __r = __r*31 + componentId.hashCode()
        return __r
    }
    open override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires an exact class match, so an instance of another class, such as the one
        // readUnknownInstance returns, never equals a plain MouseEventModel.
        if (other == null || other::class != this::class) return false
        
        other as MouseEventModel
        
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
    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseEventModel (")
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
    companion object: IMarshaller<MouseEventModel>, IAbstractDeclaration<MouseEventModel> {
        override val _type: KClass<MouseEventModel> = MouseEventModel::class
        /**
         * Identifies this declared type in the serializer registry. Payloads tagged with an
         * identifier not known locally go to readUnknownInstance, which receives that identifier
         * as unknownId.
         */
        override val id: RdId get() = RdId(-4802162687240526175L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseEventModel  {
            val id = buffer.readInt()
            val modifiers = buffer.readInt()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val clickCount = buffer.readInt()
            val button = buffer.readInt()
            val componentRect = ComponentRect.read(ctx, buffer)
            val windowRect = ComponentRect.read(ctx, buffer)
            // Mirrors writeNullable in write, which records whether an Int follows, so the lambda
            // runs only when a value is present.
            val componentId = buffer.readNullable { buffer.readInt() }
            return MouseEventModel(id, modifiers, x, y, clickCount, button, componentRect, windowRect, componentId)
        }
        
        /**
         * The field order here defines the wire layout, and read and readUnknownInstance consume
         * it in the same sequence.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseEventModel)  {
            buffer.writeInt(value.id)
            buffer.writeInt(value.modifiers)
            buffer.writeInt(value.x)
            buffer.writeInt(value.y)
            buffer.writeInt(value.clickCount)
            buffer.writeInt(value.button)
            ComponentRect.write(ctx, buffer, value.componentRect)
            ComponentRect.write(ctx, buffer, value.windowRect)
            buffer.writeNullable(value.componentId) { buffer.writeInt(it) }
        }
        
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): MouseEventModel   {
            // Records where the object's bytes begin, so the remainder can be measured after the
            // known fields are parsed.
            val objectStartPosition = buffer.position
            val id = buffer.readInt()
            val modifiers = buffer.readInt()
            val x = buffer.readInt()
            val y = buffer.readInt()
            val clickCount = buffer.readInt()
            val button = buffer.readInt()
            val componentRect = ComponentRect.read(ctx, buffer)
            val windowRect = ComponentRect.read(ctx, buffer)
            val componentId = buffer.readNullable { buffer.readInt() }
            // The size covers the whole object from objectStartPosition, so the leftover length is
            // start plus size minus the current position. For example, a start of 200, a size of
            // 64 and a position of 250 leave 14 unknown bytes. If the known fields run past start
            // plus size, the length is negative and the ByteArray constructor throws.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // The unknown type identifier and the raw tail bytes are kept alongside the known
            // values instead of being dropped.
            return MouseEventModel_Unknown(id, modifiers, x, y, clickCount, button, componentRect, windowRect, componentId, unknownId, unknownBytes)
        }
        
        
    }
}
