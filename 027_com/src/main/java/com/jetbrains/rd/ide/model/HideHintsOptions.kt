/*
 * Carries a set of hint display flags to hide plus a boolean flag, and marshals them for the rd
 * protocol. The flag set travels as one int bitmask in which bit i stands for the constant with
 * ordinal i, and the boolean follows it. The companion's read checks that the mask fits the enum's
 * size, decodes the bits back into an EnumSet, then reads the boolean. The private write does the
 * reverse and must keep the same order.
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
import java.util.EnumSet
import java.util.LinkedHashSet
import kotlin.reflect.KClass

data class HideHintsOptions (
    val hideMask : EnumSet<BeHintDisplayFlags>,
    val hideOnlyOne : Boolean
) : IPrintable {
    
    companion object : IMarshaller<HideHintsOptions> {
        override val _type: KClass<HideHintsOptions> = HideHintsOptions::class
        
        override val id : RdId get() = RdId(5813443572190399175L) 
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): HideHintsOptions  {
            val hideMask = run { 
                val flags = buffer.readInt()
                run { 
                    val values = BeHintDisplayFlags.values()
                    // With n enum constants, only masks from 0 through 2^n - 1 are accepted. For
                    // example, with 3 constants 0..7 passes, while 8 or any negative value fails
                    // require and throws IllegalArgumentException.
                    require(flags in 0 until (1 shl values.size)) {
                        "'$flags' not in range of ${BeHintDisplayFlags::class.simpleName} enum set: [0..${1 shl values.size})"
                    }
                    
                    // Each set bit selects the enum constant with that ordinal
                    val res = LinkedHashSet<BeHintDisplayFlags>()
                    var vec = flags
                    var i = 0
                    // Trace for flags = 5 (binary 101): at i=0 the value is odd, so values[0] is
                    // added and vec becomes 2. At i=1 it is even and vec becomes 1. At i=2
                    // values[2] is added and vec becomes 0, which ends the loop. A mask of 0 never
                    // enters the loop and yields an empty set.
                    while (vec > 0) {
                        if (vec % 2 == 1)
                            res.add(values[i])
                        
                        vec /= 2
                        i += 1
                    }
                    
                    // noneOf takes the enum class, so an empty decoded set still builds a valid
                    // EnumSet.
                    EnumSet.noneOf(BeHintDisplayFlags::class.java).apply { addAll(res) }
                }
                
            }
            
            val hideOnlyOne = buffer.readBool()
            return HideHintsOptions(hideMask, hideOnlyOne)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: HideHintsOptions)  {
            value.write(ctx, buffer)
        }
        
    }
    
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        run init@{
            // Each constant sets the bit at its ordinal. For example, ordinals 0 and 2 fold to 1
            // or 4 = 5, which read decodes back to the same two constants.
            val flags = hideMask.fold(0){ acc: Int, it: BeHintDisplayFlags -> acc or (1 shl it.ordinal)}
            buffer.writeInt(flags)
        }
        
        // The boolean goes after the mask, matching the order in which read consumes them.
        buffer.writeBool(hideOnlyOne)
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other.javaClass != javaClass) return false
        
        other as HideHintsOptions
        
        // EnumSet equality compares contents, so two masks with the same flags are equal
        // regardless of instance.
        if (hideMask != other.hideMask) return false
        if (hideOnlyOne != other.hideOnlyOne) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        __r = __r*31 + hideMask.hashCode()
        __r = __r*31 + hideOnlyOne.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("HideHintsOptions (")
        printer.indent {
            print("hideMask = "); hideMask.print(printer); println()
            print("hideOnlyOne = "); hideOnlyOne.print(printer); println()
        }
        printer.print(")")
    }
}
