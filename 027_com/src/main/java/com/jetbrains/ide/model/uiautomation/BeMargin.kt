package com.jetbrains.ide.model.uiautomation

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
class BeMargin (
) : IPrintable {
    //companion
    
    companion object : IMarshaller<BeMargin> {
        override val _type: KClass<BeMargin> = BeMargin::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeMargin  = BeMargin()
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeMargin)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other != null && other::class == this::class)
    //hash code trait
    override fun hashCode(): Int  = 0
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("BeMargin ()")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
