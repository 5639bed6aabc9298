package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.ReplaceWith
import kotlin.jvm.JvmStatic

/**
 * The bindable remote UI model of a client's protocol, created on it before the session starts. Only its creation is built here: the members that its other users (not yet built) read are not written.
 */
class UIAutomationInteractionModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        @JvmStatic
        @Deprecated("Use protocol.uIAutomationInteractionModel or revise the extension scope instead", ReplaceWith("protocol.uIAutomationInteractionModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): UIAutomationInteractionModel  {
            IdeRoot.register(protocol.serializers)
            
            return UIAutomationInteractionModel()
        }
        
        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from
         * the original model may report another one.
         */
        const val serializationHash = -1061784274105512267L
    }
    public override val serializersOwner: ISerializersOwner get() = UIAutomationInteractionModel
    override val serializationHash: Long get() = UIAutomationInteractionModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("UIAutomationInteractionModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): UIAutomationInteractionModel   {
        return UIAutomationInteractionModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
