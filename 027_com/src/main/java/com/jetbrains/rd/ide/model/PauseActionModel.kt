/*
 * Defines a debugger action message that has no fields of its own, together with its rd
 * marshaller. The marshaller writes no bytes and reads by constructing a new instance, so the type
 * alone carries the meaning. Equality, hashing and printing treat every instance of exactly this
 * class as the same value.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class PauseActionModel : DebuggerActionModelBase()  {
    //companion
    
    companion object : IMarshaller<PauseActionModel> {
        override val id: RdId get() = RdId(-7070263451927246608L)
        
        @Suppress("UNCHECKED_CAST")
        override val _type: KClass<PauseActionModel> = PauseActionModel::class as KClass<PauseActionModel>
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): PauseActionModel  {
            val res = PauseActionModel()
            return res
        }
        
        /**
         * Nothing is written, which matches read consuming nothing from the buffer; a field added
         * later must be written and read in the same order on both sides.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: PauseActionModel)  {
            
        }
        
        
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes instead of using is, so an instance of a subclass is
        // never equal to a plain PauseActionModel.
        if (other == null || other::class != this::class) return false
        
        other as PauseActionModel
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        // Always returns 0, which is consistent with equals returning true for every instance of
        // this class.
        var __r = 0
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("PauseActionModel (")
        printer.print(")")
    }
    //toString
    override fun toString(): String  {
        val printer = PrettyPrinter().singleLine()
        print(printer)
        return printer.toString()
    }
}
