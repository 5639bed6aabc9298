/*
 * Defines a value type for a permission, identified only by its string id, and the marshaller that
 * writes that id as a single string. The companion's RdId named id is the marshaller's type id and
 * is unrelated to the permission's id property; inside read, the local id is the string taken from
 * the buffer. Equality, hashing and printing all use only the id string.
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

data class PermissionModel (
    val id: String
) : IPrintable  {
    //companion
    
    companion object : IMarshaller<PermissionModel> {
        override val id: RdId get() = RdId(8648129041473191431L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<PermissionModel> = PermissionModel::class as KClass<PermissionModel>
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PermissionModel  {
            // The buffer holds nothing but this string, matching write; the RdId is not written as
            // part of the value.
            val id = buffer.readString()
            val res = PermissionModel(id)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PermissionModel)  {
            buffer.writeString(value.id)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // These explicit overrides take the place of the data-class equals and hashCode, while
        // copy and the component functions still come from the data class.
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as PermissionModel
        
        if (id != other.id) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Equals id.hashCode(); for the id "a" that is 0*31 + 97 = 97.
        __r = __r*31 + id.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PermissionModel (")
        printer.indent {
            print("id = "); id.print(printer); println()
        }
        printer.print(")")
    }
}
