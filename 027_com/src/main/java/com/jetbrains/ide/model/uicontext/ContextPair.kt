package com.jetbrains.ide.model.uicontext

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
class ContextPair (
) : IPrintable {
    //companion
    
    companion object : IMarshaller<ContextPair> {
        override val _type: KClass<ContextPair> = ContextPair::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ContextPair  = ContextPair()
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ContextPair)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other != null && other::class == this::class)
    //hash code trait
    override fun hashCode(): Int  = 0
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("ContextPair ()")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
