/*
 * Holds one mouse click on an inlay as an immutable value and converts it to and from the rd wire
 * format through its companion marshaller. Equality, hashing and printing all cover the same five
 * values, including the inherited id, so two events read from identical bytes compare equal. The
 * companion's write and read walk the fields in one fixed order, and both ends of a connection
 * must share that order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class MouseClickedEventModel (
    val internalId: Int,
    val innerPresentationModel: InlayPresentationModel,
    val mouseEvent: MouseEventModel,
    val translated: PointModel,
    id: Long
) : InlayMouseEvent(id )
{
    /**
     * Folds each field into a 31-based polynomial hash in declaration order, ending with the
     * inherited id. It uses the same five values that equals compares, so equal objects always
     * hash equally.
     */
    override fun hashCode(): Int {
        var __r = 0
        __r = __r*31 + internalId.hashCode()
        __r = __r*31 + innerPresentationModel.hashCode()
        __r = __r*31 + mouseEvent.hashCode()
        __r = __r*31 + translated.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact runtime class, so an instance of any subclass never equals a plain
        // MouseClickedEventModel, even with the same field values.
        if (other == null || other::class != this::class) return false
        
        other as MouseClickedEventModel
        
        if (internalId != other.internalId) return false
        if (innerPresentationModel != other.innerPresentationModel) return false
        if (mouseEvent != other.mouseEvent) return false
        if (translated != other.translated) return false
        if (id != other.id) return false
        
        return true
    }
    /**
     * Emits the class name, then one indented name = value line per field, then a closing
     * parenthesis. Nested models print themselves into the same printer.
     */
    override fun print(printer: PrettyPrinter)  {
        printer.println("MouseClickedEventModel (")
        printer.indent {
            print("internalId = "); internalId.print(printer); println()
            print("innerPresentationModel = "); innerPresentationModel.print(printer); println()
            print("mouseEvent = "); mouseEvent.print(printer); println()
            print("translated = "); translated.print(printer); println()
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
    /**
     * The single-line printer folds the multi-line print output onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
    companion object: IMarshaller<MouseClickedEventModel> {
        override val _type: KClass<MouseClickedEventModel> = MouseClickedEventModel::class
        // This is the fixed type identifier under which the serializer registry knows this class,
        // and both ends of a connection must agree on it.
        override val id: RdId get() = RdId(6033005236098506244L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseClickedEventModel  {
            val id = buffer.readLong()
            val internalId = buffer.readInt()
            val innerPresentationModel = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel) as InlayPresentationModel
            val mouseEvent = ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel) as MouseEventModel
            val translated = PointModel.read(ctx, buffer)
            return MouseClickedEventModel(internalId, innerPresentationModel, mouseEvent, translated, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseClickedEventModel)  {
            buffer.writeLong(value.id)
            buffer.writeInt(value.internalId)
            // Polymorphic writes let subclasses of the declared field types travel with their own
            // type identity, which read later resolves.
            ctx.serializers.writePolymorphic(ctx, buffer, value.innerPresentationModel)
            ctx.serializers.writePolymorphic(ctx, buffer, value.mouseEvent)
            PointModel.write(ctx, buffer, value.translated)
        }
        
        
    }
}
