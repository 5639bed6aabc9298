/*
 * Describes a listener-side event: the connection named by a RdConnectionKey was opened, along
 * with a port number the client initiated. The key lives in the RdListenerConnectionEvent
 * superclass and is passed up from the constructor. The companion marshaller reads and writes the
 * key before the port number, although the constructor takes them in the opposite order, so read
 * and write must keep the wire order between them. toString renders the pretty-printed form on one
 * line.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class RdConnectionOpened (
    val clientInitiatedPortNumber: Int,
    key: RdConnectionKey
) : RdListenerConnectionEvent(key) {
    //companion
    
    companion object : IMarshaller<RdConnectionOpened> {
        override val _type: KClass<RdConnectionOpened> = RdConnectionOpened::class
        override val id: RdId get() = RdId(4936170435642179756)
        
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdConnectionOpened  {
            // The key comes first on the wire even though it is the second constructor argument.
            val key = RdConnectionKey.read(ctx, buffer)
            val clientInitiatedPortNumber = buffer.readInt()
            return RdConnectionOpened(clientInitiatedPortNumber, key)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdConnectionOpened)  {
            RdConnectionKey.write(ctx, buffer, value.key)
            buffer.writeInt(value.clientInitiatedPortNumber)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Runtime classes are compared, so an event of another class never equals this one even
        // when its key matches.
        if (other == null || other::class != this::class) return false
        
        other as RdConnectionOpened
        
        if (clientInitiatedPortNumber != other.clientInitiatedPortNumber) return false
        if (key != other.key) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The port number is folded in before the key; port 8080 with a key hash of 3 gives
        // 8080*31+3 = 250483.
        __r = __r*31 + clientInitiatedPortNumber.hashCode()
        __r = __r*31 + key.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdConnectionOpened (")
        printer.indent {
            print("clientInitiatedPortNumber = "); clientInitiatedPortNumber.print(printer); println()
            print("key = "); key.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Creates a fresh single-line printer, runs print into it and returns the collected text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
