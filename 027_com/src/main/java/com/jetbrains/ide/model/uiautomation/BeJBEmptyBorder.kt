/*
 * Describes an empty border by its insets, held as a BeMargin value sent over the rd protocol.
 * Serialization is handed entirely to BeMargin's marshaller, so this type writes nothing of its
 * own around the insets. Equality and hashing also defer to the insets, and toString reuses print
 * in single-line mode.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class BeJBEmptyBorder (
    val insets: BeMargin
) : BeAbstractBorder()
{
    //companion
    
    companion object : IMarshaller<BeJBEmptyBorder> {
        override val _type: KClass<BeJBEmptyBorder> = BeJBEmptyBorder::class
        @Suppress("UNCHECKED_CAST")
        override val id = RdId(4128879044487252875)
    
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeJBEmptyBorder)  {
            value.write(ctx, buffer)
        }
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeJBEmptyBorder  {
            // The layout read here is whatever BeMargin writes, so write must stay symmetric by
            // calling BeMargin.write.
            val insets = BeMargin.read(ctx, buffer)
            return BeJBEmptyBorder(insets)
        }
        
        
    }
    //write
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        BeMargin.write(ctx, buffer, insets)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Null and foreign classes fail here, so two borders are equal only when both are
        // BeJBEmptyBorder with equal insets.
        if (other?.javaClass != javaClass) return false
        other as BeJBEmptyBorder
        if (insets != other.insets) return false
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is 0*31 + insets.hashCode(), which is exactly the insets' own
        // hash.
        __r = __r*31 + insets.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("BeJBEmptyBorder (")
        printer.indent {
            // insets prints itself into the same printer, so its lines nest inside this block's
            // indentation.
            print("insets = "); insets.print(printer); println()
        }
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        // Single-line mode yields a compact string from the same print logic used for multi-line
        // output.
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
