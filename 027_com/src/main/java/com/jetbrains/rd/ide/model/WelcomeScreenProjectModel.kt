/*
 * Carries one boolean flag as an immutable value that the rd framework can send over a protocol.
 * The companion marshaller reads the flag from a buffer into a new instance, and writes it back
 * out through the instance's private write, so both directions handle exactly one boolean.
 * Equality, hashing and pretty printing all consider only that flag.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

data class WelcomeScreenProjectModel (
    val forceDisabledFileColors: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<WelcomeScreenProjectModel> {
        override val _type: KClass<WelcomeScreenProjectModel> = WelcomeScreenProjectModel::class
        /**
         * A getter, so each access builds a new RdId from the same fixed constant.
         */
        override val id: RdId get() = RdId(-8775125100478584757L)
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): WelcomeScreenProjectModel  {
            val forceDisabledFileColors = buffer.readBool()
            return WelcomeScreenProjectModel(
                forceDisabledFileColors
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: WelcomeScreenProjectModel)  {
            // Delegates to the private instance method, which writes the same single field that
            // read consumes.
            value.write(ctx, buffer)
        }
        
        
    }
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        buffer.writeBool(forceDisabledFileColors)
    }
    
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Comparing exact classes means an instance is never equal to an instance of another
        // class.
        if (other == null || other::class != this::class) return false
        
        other as WelcomeScreenProjectModel
        
        if (forceDisabledFileColors != other.forceDisabledFileColors) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // With one field the result is 0*31 plus the Boolean hash, so it equals
        // forceDisabledFileColors.hashCode().
        __r = __r*31 + forceDisabledFileColors.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("WelcomeScreenProjectModel (")
        printer.indent {
            print("forceDisabledFileColors = "); forceDisabledFileColors.print(printer); println()
        }
        printer.print(")")
    }
}
