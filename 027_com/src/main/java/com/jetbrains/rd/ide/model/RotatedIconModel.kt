/*
 * Describes an icon built on another icon node, staticNode, and serializes it through its
 * companion marshaller. The nested node goes through the context's polymorphic serializers, so any
 * IconModel subclass, including another RotatedIconModel, can be stored and is rebuilt by its type
 * on read. Equality, hashing and printing use only that node.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class RotatedIconModel (
    val staticNode: IconModel
) : IconModel()
 {
    //companion
    
    companion object : IMarshaller<RotatedIconModel> {
        override val _type: KClass<RotatedIconModel> = RotatedIconModel::class
        
        override val id: RdId get() = RdId(2429426616000571386)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RotatedIconModel  {
            // A value that is not an IconModel makes this cast throw ClassCastException.
            val staticNode = ctx.serializers.readPolymorphic(ctx, buffer, IconModel) as IconModel
            return RotatedIconModel(staticNode)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RotatedIconModel)  {
            ctx.serializers.writePolymorphic(ctx, buffer, value.staticNode)
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as RotatedIconModel
        
        // Equality recurses into staticNode, so nested rotated icons are compared level by level.
        if (staticNode != other.staticNode) return false
        
        return (true)
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The result is staticNode.hashCode(), since the start value 0 times 31 is 0.
        __r = __r*31 + staticNode.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RotatedIconModel (")
        printer.indent {
            print("staticNode = "); staticNode.print(printer); println()
        }
        printer.print(")")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
