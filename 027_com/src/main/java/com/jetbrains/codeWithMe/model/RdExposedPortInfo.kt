/*
 * Carries a host port number paired with the URL at which it is exposed, as an immutable value
 * sent over the rd protocol. The companion marshaller reads an int and then a string. It writes
 * through the private write in that same order, so the two sides must stay in step. Equality and
 * hashing cover both fields, and print renders them as an indented block.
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

data class RdExposedPortInfo (
    val hostPortNumber: Int,
    val exposedUrl: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdExposedPortInfo> {
        override val _type: KClass<RdExposedPortInfo> = RdExposedPortInfo::class
        
        /**
         * The getter builds a new RdId from the fixed number on every access rather than caching
         * it.
         */
        override val id: RdId
            get() = RdId(3208491661413595562)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdExposedPortInfo  {
            // Fields are read in the order write emits them, the int first and then the string;
            // reordering either side would misread the buffer.
            val hostPortNumber = buffer.readInt()
            val exposedUrl = buffer.readString()
            return RdExposedPortInfo(hostPortNumber, exposedUrl)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdExposedPortInfo) {
            value.write(ctx, buffer)
        }
        
    }
    //internal
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeInt(hostPortNumber)
        buffer.writeString(exposedUrl)
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact classes rather than using is means a subclass instance never equals a
        // base instance.
        if (other == null || other::class != this::class) return false
        
        other as RdExposedPortInfo
        
        if (hostPortNumber != other.hostPortNumber) return false
        if (exposedUrl != other.exposedUrl) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Fields are folded in declaration order with multiplier 31, and Int overflow simply
        // wraps. For example, port 8080 and a URL whose hash is h give (0*31+8080)*31+h, which is
        // 250480+h.
        var __r = 0
        __r = __r*31 + hostPortNumber.hashCode()
        __r = __r*31 + exposedUrl.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The output is a header line, then one indented line per field such as hostPortNumber =
        // 8080, then a closing parenthesis.
        printer.println("RdExposedPortInfo (")
        printer.indent {
            print("hostPortNumber = "); hostPortNumber.print(printer); println()
            print("exposedUrl = "); exposedUrl.print(printer); println()
        }
        printer.print(")")
    }
}
