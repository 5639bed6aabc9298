/*
 * Carries a host address and a port between protocol peers. The companion writes the two fields as
 * a string followed by an int and reads them back in that order. print renders them as an indented
 * block, and toString collapses that block onto one line.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A socket address: the network interface (a host address) and the port.
 */
data class RdSocketAddress (
    val networkInterface: String,
    val port: Int
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdSocketAddress> {
        override val _type: KClass<RdSocketAddress> = RdSocketAddress::class
        
        /**
         * Reads the fields in the order write puts them, the string before the int. Changing
         * either side alone misreads every later value in the buffer.
         */
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSocketAddress  {
            val networkInterface = buffer.readString()
            val port = buffer.readInt()
            return RdSocketAddress(networkInterface, port)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSocketAddress)  {
            buffer.writeString(value.networkInterface)
            buffer.writeInt(value.port)
        }
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdSocketAddress (")
        printer.indent {
            print("networkInterface = "); networkInterface.print(printer); println()
            print("port = "); port.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Each call makes a fresh single-line printer, so the text is the multi-line form joined into
     * one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
