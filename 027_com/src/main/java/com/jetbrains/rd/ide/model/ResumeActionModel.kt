/*
 * Defines a debugger action with no fields of its own, together with its marshaller. Reading
 * consumes no bytes and returns a fresh instance, and writing delegates to a private method that
 * writes nothing, so the two stay in step. Because there is no state, all instances compare equal
 * and share one hash.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class ResumeActionModel : DebuggerActionModelBase()  {
    //companion
    
    companion object : IMarshaller<ResumeActionModel> {
        override val id: RdId get() = RdId(-5943524936950286253L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<ResumeActionModel> = ResumeActionModel::class
        
        /**
         * No bytes are read, matching write, which writes none.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): ResumeActionModel  {
            return ResumeActionModel(
            )
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: ResumeActionModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    // No fields to serialize
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Exact class match is required, so a subclass instance is never equal even though no
        // fields are compared.
        if (other == null || other::class != this::class) return false
        
        other as ResumeActionModel
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Every instance hashes to 0, which keeps hashCode consistent with equals treating all
        // instances as equal.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("ResumeActionModel (")
        printer.print(")")
    }
    
    /**
     * toString yields the same text as print, rendered on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
