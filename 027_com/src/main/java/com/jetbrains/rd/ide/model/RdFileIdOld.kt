/*
 * Represents an RdFileId variant that names a file by two strings, protocol and path, and sends it
 * over the protocol through its companion marshaller. write emits protocol and then path, and read
 * takes them back in that same order. Swapping the order on only one side would swap the two
 * values at the peer. Equality and hash use both strings, so two ids match only when both protocol
 * and path are equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A file named by its file system's protocol and its path there.
 */
class RdFileIdOld (
    val protocol: kotlin.String,
    val path: kotlin.String
 ) : RdFileId() {
    //companion
    
    companion object : IMarshaller<RdFileIdOld> {
        override val _type: KClass<com.jetbrains.rd.ide.model.RdFileIdOld> = RdFileIdOld::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdFileIdOld  {
            // These two reads must stay in the order write uses: protocol first, then path.
            val protocol_ = buffer.readString()
            val path_ = buffer.readString()
            return RdFileIdOld(protocol_, path_)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdFileIdOld)  {
            buffer.writeString(value.protocol)
            buffer.writeString(value.path)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RdFileIdOld
        
        if (protocol != other.protocol) return false
        if (path != other.path) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        var __r = 0
        // Example: a protocol hash of 5 and a path hash of 7 give (0*31+5)*31+7 = 162.
        __r = __r*31 + protocol.hashCode()
        __r = __r*31 + path.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Prints each field on its own indented line; toString passes a single-line printer to
        // fold this onto one line.
        printer.println("RdFileIdOld (")
        printer.indent {
            print("protocol = "); protocol.print(printer); println()
            print("path = "); path.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
