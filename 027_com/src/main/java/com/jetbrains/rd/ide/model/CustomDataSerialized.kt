/*
 * Pairs a string key with a string payload and moves the pair across a buffer as two strings, key
 * first. The companion's read rebuilds the object, while its write delegates to the private
 * instance write, so both sides must keep the same order. Equality and hashing are written by hand
 * over both fields, and print renders an indented field listing.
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

data class CustomDataSerialized (
    val key: String,
    val serializedData: String
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CustomDataSerialized> {
        override val _type: KClass<CustomDataSerialized> = CustomDataSerialized::class
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CustomDataSerialized  {
            val key = buffer.readString()
            // Reading key before serializedData matches the writes below; swapping either side
            // would silently swap the two values.
            val serializedData = buffer.readString()
            return CustomDataSerialized(key, serializedData)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CustomDataSerialized)  {
            value.write(ctx, buffer)
        }
        
        
        override val id: RdId get() = RdId(3066143733769805650L)
        
    }
    //methods
    @Suppress("UNUSED_PARAMETER")
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeString(key)
        buffer.writeString(serializedData)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as CustomDataSerialized
        
        if (key != other.key) return false
        if (serializedData != other.serializedData) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Worked example: if key hashes to 1 and serializedData to 2, the result is (0*31+1)*31+2
        // = 33, so field order affects the hash.
        __r = __r*31 + key.hashCode()
        __r = __r*31 + serializedData.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CustomDataSerialized (")
        // Inside indent, print and println go to the printer, so each field lands on its own
        // indented line.
        printer.indent {
            print("key = "); key.print(printer); println()
            print("serializedData = "); serializedData.print(printer); println()
        }
        printer.print(")")
    }
}
