/*
 * Defines a protocol extension with no members of its own: it registers no serializers, prints as
 * an empty block and clones to a fresh empty instance. Creating it first registers IdeRoot's
 * serializers with the protocol's serializers. The instance properties for the serializers owner
 * and serialization hash both point back to the companion.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class DeclarativeInlayModel private constructor(
): RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        
        /**
         * Nothing is registered here; create calls IdeRoot.register on the protocol's serializers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        const val serializationHash = -2610610128529670275L
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        internal fun createModel(lifetime: Lifetime, protocol: IProtocol): DeclarativeInlayModel  {
            // Suppression is needed because create is itself marked deprecated.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        @JvmStatic
        @Deprecated("Use protocol.declarativeInlayModel or revise the extension scope instead", ReplaceWith("protocol.declarativeInlayModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): DeclarativeInlayModel  {
            IdeRoot.register(protocol.serializers)
            
            return DeclarativeInlayModel()
        }
        
        
    }
    /**
     * Returns the companion, which is where registerSerializersCore lives.
     */
    public override val serializersOwner: ISerializersOwner get() = DeclarativeInlayModel
    override val serializationHash: Long get() = DeclarativeInlayModel.serializationHash

    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DeclarativeInlayModel (")
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DeclarativeInlayModel   {
        return DeclarativeInlayModel()
    }
    override val extThreading: RdExtBase.ExtThreadingKind get() = RdExtBase.ExtThreadingKind.Default
    
}
