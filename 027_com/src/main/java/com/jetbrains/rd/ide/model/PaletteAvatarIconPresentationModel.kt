/*
 * Describes an avatar icon by a gradient seed string and an avatar name, and marshals it through
 * rd buffers. The companion's read takes the two strings in the same order the private instance
 * write emits them: seed first, then name. Because both fields are strings, swapping the order on
 * only one side would not fail; it would silently exchange the values. Equality, hashing and
 * pretty printing cover both fields.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class PaletteAvatarIconPresentationModel (
    val gradientSeed: String,
    val avatarName: String
) : AvatarIconPresentationModel(

)
 {
    //companion
    
    companion object : IMarshaller<PaletteAvatarIconPresentationModel> {
        override val _type: KClass<PaletteAvatarIconPresentationModel> = PaletteAvatarIconPresentationModel::class
        /**
         * Fixed type tag used to identify this model in the serialized stream; both sides must use
         * the same constant.
         */
        override val id: RdId get() = RdId(3759956633754252501L)
        
        @Suppress("DuplicatedCode")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PaletteAvatarIconPresentationModel  {
            val gradientSeed = buffer.readString()
            // The name is read second because the instance write emits it after the seed.
            val avatarName = buffer.readString()
            return PaletteAvatarIconPresentationModel(gradientSeed, avatarName)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PaletteAvatarIconPresentationModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        buffer.writeString(gradientSeed)
        buffer.writeString(avatarName)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as PaletteAvatarIconPresentationModel
        
        if (gradientSeed != other.gradientSeed) return false
        if (avatarName != other.avatarName) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The result is 31 times the seed's hash plus the name's hash; for example, seed "a" (97)
        // and name "b" (98) give 31*97+98 = 3105.
        __r = __r*31 + gradientSeed.hashCode()
        __r = __r*31 + avatarName.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PaletteAvatarIconPresentationModel (")
        printer.indent {
            print("gradientSeed = "); gradientSeed.print(printer); println()
            print("avatarName = "); avatarName.print(printer); println()
        }
        printer.print(")")
    }

    /**
     * Renders the same text as print, but collapsed onto a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
