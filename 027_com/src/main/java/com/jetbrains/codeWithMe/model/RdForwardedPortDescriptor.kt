/*
 * Describes one forwarded port as an immutable value and carries its own binary marshaller for the
 * rd serialization context. The companion read and write walk the fields in a single fixed order:
 * port id, type, direction, number, strategy, label list, then the optional socket address. The
 * two sides must stay in step, or every later field is misread. equals and hashCode compare all
 * seven fields, and print renders them one per line through PrettyPrinter.
 */
package com.jetbrains.codeWithMe.model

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

data class RdForwardedPortDescriptor(val portId: RdPortId, val type: RdPortType, val directionType: RdPortDirectionType, val portNumber: Int, val portStrategy: PortStrategy, val labels: List<String>, val desiredSocketAddress: RdSocketAddress?) : IPrintable {
    companion object : IMarshaller<RdForwardedPortDescriptor> {
        override val _type: KClass<RdForwardedPortDescriptor> = RdForwardedPortDescriptor::class
        /**
         * The getter builds the id from the same constant on each access, so this type has one
         * stable identifier for the serializer.
         */
        override val id: RdId get() = RdId(-3715036420284475729L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdForwardedPortDescriptor {
            val portId = RdPortId.read(ctx, buffer)
            val type = buffer.readEnum<RdPortType>()
            val directionType = buffer.readEnum<RdPortDirectionType>()
            val portNumber = buffer.readInt()
            val portStrategy = buffer.readEnum<PortStrategy>()
            // Labels arrive as an Int count followed by that many strings, mirroring write; for
            // example, a count of 2 then "a" and "b" yields a two-element list in that order.
            val labels = let {
                val length = buffer.readInt()
                // A negative count stops reading here, before ArrayList is sized with it.
                if (length < 0) throw NullPointerException("Length of array is negative: $length")
                val result = ArrayList<String>(length)
                for (index in 0 until length) {
                    val itElement = buffer.readString()
                    result.add(itElement)
                }
                result
            }
            // readNullable reads a presence marker first and calls RdSocketAddress.read only when
            // a value follows; writeNullable below must produce the same layout.
            val desiredSocketAddress = buffer.readNullable<RdSocketAddress> { RdSocketAddress.read(ctx, buffer) }
            return RdForwardedPortDescriptor(portId, type, directionType, portNumber, portStrategy, labels, desiredSocketAddress)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdForwardedPortDescriptor)  {
            RdPortId.write(ctx, buffer, value.portId)
            buffer.writeEnum(value.type)
            buffer.writeEnum(value.directionType)
            buffer.writeInt(value.portNumber)
            buffer.writeEnum(value.portStrategy)
            // The size goes out before the elements so read knows how many strings to take; an
            // empty list writes only 0.
            buffer.writeInt(value.labels.size)
            for (it in value.labels) {
                buffer.writeString(it)
            }
            buffer.writeNullable(value.desiredSocketAddress) { RdSocketAddress.write(ctx, buffer, it) }
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class is compared instead of using is, so an instance of any subclass never
        // equals this one.
        if (other == null || other::class != this::class) return false
        
        other as RdForwardedPortDescriptor
        
        if (portId != other.portId) return false
        if (type != other.type) return false
        if (directionType != other.directionType) return false
        if (portNumber != other.portNumber) return false
        if (portStrategy != other.portStrategy) return false
        if (labels != other.labels) return false
        if (desiredSocketAddress != other.desiredSocketAddress) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Each field is folded in as r*31 + hash, and Int overflow simply wraps; a null
        // desiredSocketAddress contributes 0, so two descriptors that differ only in a null versus
        // zero-hash address collide.
        var __r = 0
        __r = __r*31 + portId.hashCode()
        __r = __r*31 + type.hashCode()
        __r = __r*31 + directionType.hashCode()
        __r = __r*31 + portNumber.hashCode()
        __r = __r*31 + portStrategy.hashCode()
        __r = __r*31 + labels.hashCode()
        __r = __r*31 + if (desiredSocketAddress != null) desiredSocketAddress.hashCode() else 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdForwardedPortDescriptor (")
        printer.indent {
            print("portId = "); portId.print(printer); println()
            print("type = "); type.print(printer); println()
            print("directionType = "); directionType.print(printer); println()
            print("portNumber = "); portNumber.print(printer); println()
            print("portStrategy = "); portStrategy.print(printer); println()
            print("labels = "); labels.print(printer); println()
            print("desiredSocketAddress = "); desiredSocketAddress.print(printer); println()
        }
        printer.print(")")
    }
}
