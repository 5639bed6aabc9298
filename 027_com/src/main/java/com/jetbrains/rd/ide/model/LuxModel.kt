package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The Lux (remote UI rendering) model root: its serializers are registered on a client's protocol before the session starts. No caller here reads or sets a member of it, so it declares none.
 */
class LuxModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from
         * the original model may report another one.
         */
        const val serializationHash = 18403236329869L
    }
    public override val serializersOwner: ISerializersOwner get() = LuxModel
    override val serializationHash: Long get() = LuxModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LuxModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LuxModel   {
        return LuxModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
