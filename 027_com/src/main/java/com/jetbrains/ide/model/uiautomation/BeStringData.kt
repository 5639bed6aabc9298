package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * Single String payload with no rd id on the wire. The whole encoding is one writeString matched by one
 * readString.
 */
class BeStringData (
    val data: String
) : BeData()
{
    //companion
    
    companion object : IMarshaller<BeStringData> {
        override val _type: KClass<BeStringData> = BeStringData::class
        @Suppress("UNCHECKED_CAST")
        override val id = RdId(-1719112592707300431)
    
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeStringData)  {
            value.write(ctx, buffer)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeStringData  {
            val data = buffer.readString()
            return BeStringData(data)
        }
        
        
    }
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(data)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing javaClass instead of using `is` means an instance of a subclass never equals a
        // BeStringData.
        if (other?.javaClass != javaClass) return false
        other as BeStringData
        if (data != other.data) return false
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field this reduces to data.hashCode().
        __r = __r*31 + data.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeStringData (")
        printer.indent {
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
