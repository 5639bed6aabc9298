/*
 * A PredefinedValue that carries a single Double. Its companion marshaller writes and reads that
 * double under a fixed RdId. Equality, hashing and printing depend only on that value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DoubleValue (
    val value: Double
) : PredefinedValue() {
    //companion
    
    companion object : IMarshaller<DoubleValue> {
        override val _type: KClass<DoubleValue> = DoubleValue::class
        override val id: RdId get() = RdId(541533165918146061L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DoubleValue  {
            val value = buffer.readDouble()
            return DoubleValue(value)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DoubleValue)  {
            buffer.writeDouble(value.value)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // The exact class must match, so an instance of a subclass is never equal to a
        // DoubleValue.
        if (other == null || other::class != this::class) return false
        
        other as DoubleValue
        
        // Uses IEEE comparison on Double, so two separate instances that hold NaN compare unequal.
        if (value != other.value) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from 0, the result is just value.hashCode().
        __r = __r*31 + value.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DoubleValue (")
        printer.indent {
            print("value = "); value.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Renders the same output as print, but collapsed onto one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
