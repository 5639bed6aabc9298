/*
 * Carries one UI event as a BeEventType plus an optional BeData payload. The marshaller writes the
 * enum first and then the payload, null-flagged and polymorphic so that any BeData subclass can
 * travel; read takes them back in the same order. equals, hashCode and print all cover both
 * fields, and a null payload hashes as 0.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A user event on a control: its kind and, where the kind carries one, its payload (the typed text for TYPING).
 */
class BeEvent (
    val type: BeEventType,
    val data: BeData?
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BeEvent> {
        override val _type: KClass<BeEvent> = BeEvent::class
        override val id: RdId get() = RdId(584273794180)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeEvent  {
            val type = buffer.readEnum<BeEventType>()
            // Passing the BeData companion as the abstract declaration means a payload whose id is
            // not resolved is built through BeData.readUnknownInstance into a BeData_Unknown.
            val data = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, BeData) }
            return BeEvent(type, data)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeEvent)  {
            // The field order must match read: first the enum, then the nullable payload.
            buffer.writeEnum(value.type)
            buffer.writeNullable(value.data) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        }
    }
    //fields
    //methods
    //initializer
    //secondary constructor
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as BeEvent
        
        if (type != other.type) return false
        if (data != other.data) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + type.hashCode()
        // A null payload adds 0, so an event whose type hashes to h and has no data hashes to
        // (0*31+h)*31+0 = 31*h.
        __r = __r*31 + if (data != null) data.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeEvent (")
        printer.indent {
            print("type = "); type.print(printer); println()
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        // Uses a single-line printer, so toString gives the same fields as print without
        // multi-line layout.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
