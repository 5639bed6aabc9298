/*
 * Marks an owner-level access requirement that carries no data, along with its rd marshaller. Both
 * read and write move no bytes, so the type tag alone carries the whole value across the wire.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class OwnerAccessRequirementsModel : AccessRequirementsModel(

)
 {
    //companion
    
    companion object : IMarshaller<OwnerAccessRequirementsModel> {
        override val _type: KClass<OwnerAccessRequirementsModel> = OwnerAccessRequirementsModel::class
        override val id: RdId get() = RdId(-6825560903150613259L)
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): OwnerAccessRequirementsModel  {
            // No bytes are consumed, and each call returns a fresh instance that is a distinct
            // object but equal to every other one.
            return OwnerAccessRequirementsModel()
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: OwnerAccessRequirementsModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    // No fields to serialize
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Once the runtime classes match, there are no fields left to compare, so any two
        // instances are equal.
        if (other == null || other::class != this::class) return false
        
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash is always 0, which matches the rule that all instances are equal.
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("OwnerAccessRequirementsModel (")
        printer.print(")")
    }

    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
