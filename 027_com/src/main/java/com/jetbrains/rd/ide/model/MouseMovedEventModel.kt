/*
 * Models an inlay mouse-move event that bundles an int internalId, the inner presentation model,
 * the mouse event and a translated point, on top of the inherited Long id. The companion
 * marshaller reads fields in the same order that write emits them: id, internalId, the two
 * polymorphic models, then the point. The two model fields go through polymorphic serialization,
 * so any registered subtype of each can be carried.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

import kotlin.reflect.KClass

class MouseMovedEventModel (
    val internalId: Int,
    val innerPresentationModel: InlayPresentationModel,
    val mouseEvent: MouseEventModel,
    val translated: PointModel,
    id: Long
) : InlayMouseEvent(id)  {
    //companion
    
    companion object : IMarshaller<MouseMovedEventModel> {
        override val id: RdId get() = RdId(3706665128321100048)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<MouseMovedEventModel> = MouseMovedEventModel::class as KClass<MouseMovedEventModel>
        
        /**
         * The stream puts id first, although the constructor takes it last. Reads must follow the
         * write order, not the parameter order.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): MouseMovedEventModel  {
            val id = buffer.readLong()
            val internalId = buffer.readInt()
            // readPolymorphic picks the concrete subtype from the type marker in the stream. The
            // cast narrows its result back to the declared field type.
            val innerPresentationModel = ctx.serializers.readPolymorphic(ctx, buffer, InlayPresentationModel.Companion) as InlayPresentationModel
            val mouseEvent = ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel.Companion) as MouseEventModel
            val translated = PointModel.read(ctx, buffer)
            return MouseMovedEventModel(internalId, innerPresentationModel, mouseEvent, translated, id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: MouseMovedEventModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeLong(id)
        buffer.writeInt(internalId)
        // Polymorphic writes put a type marker before each model so that the reader can choose the
        // matching subtype.
        ctx.serializers.writePolymorphic(ctx, buffer, innerPresentationModel)
        ctx.serializers.writePolymorphic(ctx, buffer, mouseEvent)
        PointModel.write(ctx, buffer, translated)
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Returns false for null and for any other class. Otherwise all five fields, including the
        // nested models, must be equal.
        if (javaClass != other?.javaClass) return false
        
        other as MouseMovedEventModel
        
        if (internalId != other.internalId) return false
        if (innerPresentationModel != other.innerPresentationModel) return false
        if (mouseEvent != other.mouseEvent) return false
        if (translated != other.translated) return false
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded in declaration order with id last, and each step multiplies by 31
        // before adding the next hash.
        var __r = 0
        __r = __r*31 + internalId.hashCode()
        __r = __r*31 + innerPresentationModel.hashCode()
        __r = __r*31 + mouseEvent.hashCode()
        __r = __r*31 + translated.hashCode()
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("MouseMovedEventModel (")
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
     * Prints through a single-line PrettyPrinter, so the nested models appear on the same line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
