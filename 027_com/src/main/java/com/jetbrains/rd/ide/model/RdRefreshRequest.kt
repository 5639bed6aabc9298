/*
 * A refresh request that carries no data: its marshaller writes no bytes and reads back a new
 * instance, and any two instances compare equal.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdRefreshRequest : RdRequest(
){
    //companion
    
    companion object : IMarshaller<RdRefreshRequest> {
        override val _type: KClass<RdRefreshRequest> = RdRefreshRequest::class
        
        /**
         * Reads no bytes, matching write, which writes none, so the buffer position is left where
         * the payload would start.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdRefreshRequest  {
            return RdRefreshRequest()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdRefreshRequest)  {
        }
        
        
        /**
         * Fixed id for this type on the wire; both sides must agree on it.
         */
        override val id: RdId get() = RdId(-1759724366970555335L)
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdRefreshRequest
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int {
        // Always 0, in line with equals treating all instances as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdRefreshRequest (")
        printer.print(")")
    }
    override fun toString(): String {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
