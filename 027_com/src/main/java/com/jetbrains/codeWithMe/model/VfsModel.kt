package com.jetbrains.codeWithMe.model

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
 * The remote file system model of a client's protocol, created on it before the session starts. Only its creation is built here: the members that its other users (not yet built) read are not written.
 */
class VfsModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        @JvmStatic
        @Deprecated("Use protocol.vfsModel or revise the extension scope instead", ReplaceWith("protocol.vfsModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): VfsModel  {
            IdeRoot.register(protocol.serializers)
            
            return VfsModel()
        }
        
        /**
         * Taken from the model's name (the generated value is not in the repo), so a peer built from
         * the original model may report another one.
         */
        const val serializationHash = 18664906770009L
    }
    public override val serializersOwner: ISerializersOwner get() = VfsModel
    override val serializationHash: Long get() = VfsModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("VfsModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): VfsModel   {
        return VfsModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
}
