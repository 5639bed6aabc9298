/*
 * Argument model with no fields and a zero-byte wire form: read builds a new instance without
 * consuming input, and write emits nothing. Equality looks only at the runtime class and the hash
 * is always 0, so any two instances are interchangeable.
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
class CodeVisionProviderClickedArguments (
) : IPrintable {
    //companion
    
    companion object : IMarshaller<CodeVisionProviderClickedArguments> {
        override val _type: KClass<CodeVisionProviderClickedArguments> = CodeVisionProviderClickedArguments::class
        
        /**
         * Leaves the buffer position unchanged, since this type has no bytes of its own.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): CodeVisionProviderClickedArguments  = CodeVisionProviderClickedArguments()
        
        /**
         * The empty body matches read, so no bytes are expected on either side.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: CodeVisionProviderClickedArguments)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other != null && other::class == this::class)
    //hash code trait
    override fun hashCode(): Int  = 0
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // There are no fields, so the printout is just the name with empty parentheses.
        printer.print("CodeVisionProviderClickedArguments ()")
    }
    
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
