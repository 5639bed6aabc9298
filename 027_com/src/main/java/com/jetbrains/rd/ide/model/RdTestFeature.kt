/*
 * A feature change with no fields: write emits nothing, and read builds a fresh instance without
 * touching the buffer, so the object adds no bytes of its own. Every RdTestFeature equals every
 * other one and all of them hash to 0, which keeps equals and hashCode consistent.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RdTestFeature : RdFeatureChange() {
    //companion
    
    companion object : IMarshaller<RdTestFeature> {
        override val _type: KClass<RdTestFeature> = RdTestFeature::class
        override val id: RdId get() = RdId(-3821382008832511201)
        /**
         * Consumes nothing from the buffer, matching the empty private write.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTestFeature  {
            val _info = RdTestFeature()
            
            return _info
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTestFeature)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false
        
        other as RdTestFeature
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Always 0, since equals treats all instances of this class as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTestFeature (")
        printer.print(")")
    }
    
    //internals
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    }
    /**
     * Renders on a single line through print, giving the header and the closing parenthesis with
     * nothing between.
     */
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        this.print(printer)
        return printer.toString()
    }
}
