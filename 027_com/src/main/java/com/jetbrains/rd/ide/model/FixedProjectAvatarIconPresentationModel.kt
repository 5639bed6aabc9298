/*
 * Holds an avatar icon description made of a name and a fixed index, and moves both over the rd
 * protocol as a string followed by an int through its companion marshaller. Equality, hashing and
 * printing use both fields, and toString renders the printed form on one line.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class FixedProjectAvatarIconPresentationModel (
    val name: String,
    val fixedIndex: Int
) : AvatarIconPresentationModel()
 {
    //companion
    
    companion object : IMarshaller<FixedProjectAvatarIconPresentationModel> {
        override val _type: KClass<FixedProjectAvatarIconPresentationModel> = FixedProjectAvatarIconPresentationModel::class
        /**
         * A new RdId is built from the same constant on every access.
         */
        override val id: RdId get() = RdId(-7419647650714168059L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): FixedProjectAvatarIconPresentationModel  {
            // The string comes first and the int second, matching write; changing one order
            // without the other breaks decoding.
            val name = buffer.readString()
            val fixedIndex = buffer.readInt()
            return FixedProjectAvatarIconPresentationModel(name, fixedIndex)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: FixedProjectAvatarIconPresentationModel)  {
            buffer.writeString(value.name)
            buffer.writeInt(value.fixedIndex)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Only an object of exactly this class can be equal, not a sibling or subclass of
        // AvatarIconPresentationModel.
        if (other == null || other::class != this::class) return false
        
        other as FixedProjectAvatarIconPresentationModel
        
        if (name != other.name) return false
        if (fixedIndex != other.fixedIndex) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // This is a fold with multiplier 31. For example, a name "a" (hash 97) with fixedIndex 2
        // gives (0*31+97)*31+2 = 3009, since an Int hashes to itself.
        __r = __r*31 + name.hashCode()
        __r = __r*31 + fixedIndex.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("FixedProjectAvatarIconPresentationModel (")
        printer.indent {
            print("name = "); name.print(printer); println()
            print("fixedIndex = "); fixedIndex.print(printer); println()
        }
        printer.print(")")
    }
    
    /**
     * Uses a printer in single-line mode, so the indented print layout comes back as one string.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
