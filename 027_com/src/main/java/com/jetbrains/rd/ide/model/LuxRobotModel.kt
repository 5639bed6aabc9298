package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The Lux robot (remote input) model root, registered with LuxModel. No caller here reads or sets a member of it, so it declares none.
 */
class LuxRobotModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from
         * the original model may report another one.
         */
        const val serializationHash = -8086414208807423237L
    }
    public override val serializersOwner: ISerializersOwner get() = LuxRobotModel
    override val serializationHash: Long get() = LuxRobotModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("LuxRobotModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): LuxRobotModel   {
        return LuxRobotModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
