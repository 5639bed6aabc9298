/*
 * Declares an rd extension model with no members: its companion registers no serializers, print
 * emits an empty pair of parentheses, and deepClone returns a fresh instance.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

class CodeFoldingsModel (
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        /**
         * Nothing to register, since the model declares no fields or custom types.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = 6864806434206372829L
        
    }
    override val serializersOwner: ISerializersOwner get() = CodeFoldingsModel
    override val serializationHash: Long get() = CodeFoldingsModel.serializationHash
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeFoldingsModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeFoldingsModel   {
        // There is no state to copy, so a clone is just a new empty instance.
        return CodeFoldingsModel(
        )
    }
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
