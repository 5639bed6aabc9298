/*
 * A request-composite response that carries no data. It is marshalled as an empty payload and told
 * apart from other responses only by its RdId. Any two instances compare equal and hash to 0.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class FailedRequestComposite () : RequestCompositeResponse()  {
    companion object : IMarshaller<FailedRequestComposite> {
        override val _type: KClass<FailedRequestComposite> = FailedRequestComposite::class
        
        @Suppress("DEPRECATION")
        override val id: RdId get() = RdId(3141422055028611848)
        
        /**
         * Consumes no bytes, matching the empty write, and returns a fresh instance each time.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FailedRequestComposite  {
            return FailedRequestComposite()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FailedRequestComposite)  {
            value.write(ctx, buffer)
        }
    }
    
    // No fields to serialize
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    }
    
    override fun equals(other: Any?): Boolean  {
        if (other === this) return true
        // An exact class match is the only test, since there are no fields to compare.
        if (other == null || other::class != this::class) return false
        
        other as FailedRequestComposite
        
        return true
    }
    
    override fun hashCode(): Int  {
        var __r = 0
        // Always 0*31 + 0 = 0, which fits equals treating every instance as equal.
        __r = __r*31 + 0
        return __r
    }
    override fun print(printer: PrettyPrinter)  {
        printer.println("FailedRequestComposite (")
        printer.print(")")
    }
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
