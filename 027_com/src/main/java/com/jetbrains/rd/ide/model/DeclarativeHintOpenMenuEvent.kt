/*
 * Holds a hint event's mouse event, range marker id and hint index as a value and converts it to
 * and from a byte buffer. The companion marshaller writes and reads the three fields in one fixed
 * order, so read and write must always change together. Equality, hashing and printing use the
 * same three fields, keeping value semantics in line with what is serialized.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DeclarativeHintOpenMenuEvent (
    mouseEvent: MouseEventModel,
    rangeMarkerId: Long,
    hintIndex: Int
) : DeclarativeHintEvent(mouseEvent, rangeMarkerId, hintIndex)  {
    //companion
    
    companion object : IMarshaller<DeclarativeHintOpenMenuEvent> {
        override val _type: KClass<DeclarativeHintOpenMenuEvent> = DeclarativeHintOpenMenuEvent::class
        override val id: RdId = RdId(2626102213362168467L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DeclarativeHintOpenMenuEvent  {
            // The mouse event is read polymorphically, so its concrete subtype comes from the
            // buffer rather than being fixed to MouseEventModel; the cast only narrows the static
            // type.
            val mouseEvent = (ctx.serializers.readPolymorphic(ctx, buffer, MouseEventModel) as MouseEventModel)
            // Reads must mirror write exactly (polymorphic mouse event, then a long, then an int);
            // reordering either side would misread every later byte.
            val rangeMarkerId = buffer.readLong()
            val hintIndex = buffer.readInt()
            return DeclarativeHintOpenMenuEvent(mouseEvent, rangeMarkerId, hintIndex)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeclarativeHintOpenMenuEvent)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.mouseEvent)
            buffer.writeLong(value.rangeMarkerId)
            buffer.writeInt(value.hintIndex)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rather than using an is check means an instance of another
        // DeclarativeHintEvent subclass with equal fields is never equal to this one.
        if (other?.javaClass != javaClass) return false
        other as DeclarativeHintOpenMenuEvent
        
        if (mouseEvent != other.mouseEvent) return false
        if (rangeMarkerId != other.rangeMarkerId) return false
        if (hintIndex != other.hintIndex) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Folds the three field hashes with multiplier 31, so hashes a, b and c give
        // (a*31+b)*31+c, with Int overflow wrapping silently.
        __r = __r*31 + mouseEvent.hashCode()
        __r = __r*31 + rangeMarkerId.hashCode()
        __r = __r*31 + hintIndex.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DeclarativeHintOpenMenuEvent (")
        printer.indent {
            print("mouseEvent = "); mouseEvent.print(printer); println()
            print("rangeMarkerId = "); rangeMarkerId.print(printer); println()
            print("hintIndex = "); hintIndex.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
