/*
 * Marshals a type with no fields: nothing is written or read, so every instance is
 * interchangeable. Equality, hashing and printing all treat every instance as the same value.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.IPrintable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The debugger model a debugger host holds; its callers here only name its type.
 */
class DebuggerModel (
) : IPrintable {
    //companion
    
    companion object : IMarshaller<DebuggerModel> {
        override val _type: KClass<DebuggerModel> = DebuggerModel::class
        
        /**
         * Consumes no bytes, so a fresh instance stands for whatever the peer sent.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DebuggerModel  = DebuggerModel()
        
        /**
         * Writes nothing, which matches read consuming nothing.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DebuggerModel)  {
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  = this === other || (other != null && other::class == this::class)
    //hash code trait
    override fun hashCode(): Int  = 0
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.print("DebuggerModel ()")
    }
    
    /**
     * Prints in single-line mode, which gives "DebuggerModel ()" as the string form.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
