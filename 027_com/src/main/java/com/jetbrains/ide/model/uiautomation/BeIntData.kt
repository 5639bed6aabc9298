/*
 * Wraps a single Int as an rd-serializable value with value-based equality. The companion
 * marshaller reads and writes just that Int, with no id in front of it. toString reuses print
 * through a single-line PrettyPrinter, so both render the same text.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeIntData (
    val data: Int
) : BeData()
{
    //companion
    
    companion object : IMarshaller<BeIntData> {
        override val _type: KClass<BeIntData> = BeIntData::class
        @Suppress("UNCHECKED_CAST")
        override val id = RdId(561490449775523)
    
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIntData)  {
            value.write(ctx, buffer)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIntData  {
            // Nothing else is read, so write must emit exactly one Int and nothing before it.
            val data = buffer.readInt()
            return BeIntData(data)
        }
        
        
    }
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeInt(data)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Null or any other class, including a different BeData type, yields false here before the
        // cast below.
        if (other?.javaClass != javaClass) return false
        other as BeIntData
        if (data != other.data) return false
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Starting from zero, data = 7 gives 0*31 + 7 = 7, so the hash equals the wrapped value.
        __r = __r*31 + data.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeIntData (")
        printer.indent {
            print("data = "); data.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        // singleLine makes the same print output fit on one line, keeping toString consistent with
        // print.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
