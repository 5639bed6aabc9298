package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.string.PrettyPrinter

/**
 * The embedded-browser (CEF) model root, registered on a client's protocol before the session starts. No caller here reads or sets a member of it, so it declares none.
 */
class CefModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from
         * the original model may report another one.
         */
        const val serializationHash = 18140907419256L
    }
    public override val serializersOwner: ISerializersOwner get() = CefModel
    override val serializationHash: Long get() = CefModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("CefModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CefModel   {
        return CefModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
