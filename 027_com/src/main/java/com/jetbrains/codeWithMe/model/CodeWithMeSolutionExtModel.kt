package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The collaboration extension of a solution, registered on a client's protocol before the session starts. No caller here reads or sets a member of it, so it declares none.
 */
class CodeWithMeSolutionExtModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from
         * the original model may report another one.
         */
        const val serializationHash = -960490609056787457L
    }
    public override val serializersOwner: ISerializersOwner get() = CodeWithMeSolutionExtModel
    override val serializationHash: Long get() = CodeWithMeSolutionExtModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CodeWithMeSolutionExtModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CodeWithMeSolutionExtModel   {
        return CodeWithMeSolutionExtModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
