/*
 * Defines an immutable presentation decorator that carries one PermissionModel, and its
 * marshaller. Serialization goes straight through PermissionModel's own marshaller, not the
 * polymorphic one, so the wire holds only the permission's fields with no type tag. Equality and
 * hashing depend only on that permission, and toString renders the printer output on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class PermissionDecoratorModel (
    val permission: PermissionModel
) : PresentationDecoratorModel()  {
    //companion
    
    companion object : IMarshaller<PermissionDecoratorModel> {
        override val id: RdId get() = RdId(-1582226542603839856L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<PermissionDecoratorModel> = PermissionDecoratorModel::class as KClass<PermissionDecoratorModel>
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PermissionDecoratorModel  {
            // The exact type is known here, so the permission is read directly; this matches
            // write, which writes it without a type id.
            val permission = PermissionModel.read(ctx, buffer)
            val res = PermissionDecoratorModel(permission)
            return res
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PermissionDecoratorModel)  {
            PermissionModel.write(ctx, buffer, value.permission)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class comparison keeps a subclass from comparing equal to this type even when its
        // permission matches.
        if (other == null || other::class != this::class) return false
        
        other as PermissionDecoratorModel
        
        if (permission != other.permission) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field, the result equals permission.hashCode(), because 0*31 adds nothing.
        __r = __r*31 + permission.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PermissionDecoratorModel (")
        printer.indent {
            print("permission = "); permission.print(printer); println()
        }
        // The closing parenthesis uses print, not println, so an enclosing printer can continue on
        // the same line.
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
