/*
 * Identifies a connection by pairing a port identifier with a connection string, and moves it
 * across the wire through the companion marshaller. Reading and writing must keep the same field
 * order, port first and then string, because the buffer holds no field names. Equality and hashing
 * use both fields, so equal keys can find the same entry in a map.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdConnectionKey (
    val portId: RdPortId,
    val connectionId: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdConnectionKey> {
        override val _type: KClass<RdConnectionKey> = RdConnectionKey::class
        /**
         * The getter builds a new RdId from the same constant on each access, so every read yields
         * an equal id.
         */
        override val id: RdId get() = RdId(3860291320396793084)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionKey  {
            // The port id is decoded by its own marshaller before the string is read, the same
            // order that write uses.
            val portId = RdPortId.read(ctx, buffer)
            val connectionId = buffer.readString()
            return RdConnectionKey(portId, connectionId)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionKey)  {
            RdPortId.write(ctx, buffer, value.portId)
            buffer.writeString(value.connectionId)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing runtime classes rather than using an instance check means an instance of
        // another class never equals this one, even if its fields match.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionKey
        
        if (portId != other.portId) return false
        if (connectionId != other.connectionId) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash starts at 0 and folds in each field as r*31+h; for field hashes 5 and 7 it
        // gives (0*31+5)*31+7 = 162.
        __r = __r*31 + portId.hashCode()
        __r = __r*31 + connectionId.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionKey (")
        // Each field prints on its own indented line between the opening line and the closing
        // parenthesis.
        printer.indent {
            print("portId = "); portId.print(printer); println()
            print("connectionId = "); connectionId.print(printer); println()
        }
        printer.print(")")
    }
}
