/*
 * Holds one flag, reuseIdeFrame, and moves it as a single boolean in each direction; equality,
 * hash and printed form all derive from that flag.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A model that its callers here only pass on; none reads or sets a field of it.
 */
class RdSolutionCloseOptions (
    val reuseIdeFrame: Boolean
) : IPrintable {
    //companion
    
    companion object : IMarshaller<RdSolutionCloseOptions> {
        override val _type: KClass<RdSolutionCloseOptions> = RdSolutionCloseOptions::class
        
        /**
         * Reads the single boolean that write emits; no other bytes belong to this model.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdSolutionCloseOptions  = RdSolutionCloseOptions(buffer.readBoolean())
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdSolutionCloseOptions)  {
            buffer.writeBool(value.reuseIdeFrame)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other is RdSolutionCloseOptions && other.reuseIdeFrame == reuseIdeFrame)
    //hash code trait
    override fun hashCode(): Int  = reuseIdeFrame.hashCode()
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The flag is interpolated directly, giving e.g. RdSolutionCloseOptions (reuseIdeFrame =
        // true).
        printer.print("RdSolutionCloseOptions (reuseIdeFrame = $reuseIdeFrame)")
    }
    
    /**
     * toString goes through print, so it produces the same one-line text as above.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
