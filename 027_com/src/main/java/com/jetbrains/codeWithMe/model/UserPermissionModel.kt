/*
 * Defines a protocol extension that carries one remote call, requestWriting, whose request is a
 * list of RdFileId values and whose response is empty. The companion's create registers the
 * IdeRoot serializers on the protocol and returns a fresh, unbound model. The init block enlists
 * the call as a bindable child, so binding the extension also binds the call under the name
 * "requestWriting".
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class UserPermissionModel private constructor(
    private val _requestWriting: RdCall<List<RdFileId>, Unit>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): UserPermissionModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.userPermissionModel or revise the extension scope instead", ReplaceWith("protocol.userPermissionModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): UserPermissionModel  {
            // Registers the IdeRoot serializers on this protocol's table before the model is
            // built, because the model's own registerSerializersCore adds nothing.
            IdeRoot.register(protocol.serializers)
            
            return UserPermissionModel()
        }
        
        /**
         * Serializer for the call's request. Each RdFileId in the list goes through
         * AbstractPolymorphic, so the concrete subtype is written along with its data.
         */
        private val __RdFileIdListSerializer = AbstractPolymorphic(RdFileId).list()
        
        const val serializationHash = -8204926422364469547L
        
    }
    override val serializersOwner: ISerializersOwner get() = UserPermissionModel
    override val serializationHash: Long get() = UserPermissionModel.serializationHash
    
    //fields
    val requestWriting: RdCall<List<RdFileId>, Unit> get() = _requestWriting
    //initializer
    init {
        // Adding the call to bindableChildren makes it bind and unbind together with the
        // extension, and the paired string is the name it has within the model.
        bindableChildren.add("requestWriting" to _requestWriting)
    }
    
    //secondary constructor
    private constructor() : this(
        RdCall<List<RdFileId>, Unit>(__RdFileIdListSerializer, FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("UserPermissionModel (")
        printer.indent {
            print("requestWriting = "); _requestWriting.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): UserPermissionModel   {
        // Wraps a deep copy of the call through the primary constructor, so the clone does not get
        // the fresh call that the secondary constructor would create.
        return UserPermissionModel(
            _requestWriting.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
