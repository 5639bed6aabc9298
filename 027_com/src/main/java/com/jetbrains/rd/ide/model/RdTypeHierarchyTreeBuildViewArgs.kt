/*
 * Immutable payload carried by the tree's buildView signal, naming the one view style to build.
 * Its marshaller writes only the style enum, with no id, and read decodes exactly that. Equality
 * and hashing depend only on style and on the runtime class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class RdTypeHierarchyTreeBuildViewArgs (
    val style: TypeHierarchyViewStyle
) : IPrintable  {
    //companion
    
    companion object : IMarshaller<RdTypeHierarchyTreeBuildViewArgs> {
        override val _type: KClass<RdTypeHierarchyTreeBuildViewArgs> = RdTypeHierarchyTreeBuildViewArgs::class
        override val id: RdId get() = RdId(1583364052556821212)
        
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdTypeHierarchyTreeBuildViewArgs  {
            val style = buffer.readEnum<TypeHierarchyViewStyle>()
            return RdTypeHierarchyTreeBuildViewArgs(style)
        }
        
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdTypeHierarchyTreeBuildViewArgs)  {
            value.write(ctx, buffer)
        }
        
    }

    /**
     * Must stay in step with read, which expects just the one enum value.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeEnum(style)
    }

    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes rather than using an is check.
        if (other == null || other::class != this::class) return false
        
        other as RdTypeHierarchyTreeBuildViewArgs
        
        if (style != other.style) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // Since __r starts at 0, the result is 0*31 + style.hashCode(), which is simply the
        // style's hash.
        __r = __r*31 + style.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("RdTypeHierarchyTreeBuildViewArgs (")
        printer.indent {
            print("style = "); style.print(printer); println()
        }
        printer.print(")")
    }
}
