/*
 * Pairs a display name with a Long event time as a value that can be written to and read from an
 * rd buffer. Its companion marshaller writes the string and then the long, and read must consume
 * them in that same order, because the buffer carries no field names. Equality and hashing use
 * both fields, and print renders each one on its own indented line between the class name and a
 * closing parenthesis.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class OperationDescriptorModel (
    val displayName: String,
    val eventTime: Long
) : IPrintable {
    //companion
    
    companion object : IMarshaller<OperationDescriptorModel> {
        override val _type: KClass<OperationDescriptorModel> = OperationDescriptorModel::class
        override val id: RdId get() = RdId(-8680227335323424826)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OperationDescriptorModel  {
            val displayName = buffer.readString()
            // Read second to match write, which puts the long after the string.
            val eventTime = buffer.readLong()
            return OperationDescriptorModel(displayName, eventTime)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OperationDescriptorModel)  {
            buffer.writeString(value.displayName)
            buffer.writeLong(value.eventTime)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this runtime class can be equal; null fails here too.
        if (other?.javaClass != javaClass) return false
        
        other as OperationDescriptorModel
        
        if (displayName != other.displayName) return false
        if (eventTime != other.eventTime) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + displayName.hashCode()
        // Long.hashCode folds the 64-bit value into an Int, so different event times may hash
        // alike while equals still tells them apart.
        __r = __r*31 + eventTime.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OperationDescriptorModel (")
        printer.indent {
            print("displayName = "); displayName.print(printer); println()
            print("eventTime = "); eventTime.print(printer); println()
        }
        printer.print(")")
    }
}
