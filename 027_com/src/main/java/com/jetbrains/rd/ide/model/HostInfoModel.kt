/*
 * Defines a protocol extension holding one optional property, hostIdeInfo, whose HostIdeInfo value
 * may stay unset until one side assigns it. create registers the IdeRoot serializers and returns a
 * new model. The model's property uses the HostIdeInfo companion as its marshaller. The first init
 * block sets the property's optimizeNested and async flags, and the second enlists it as a
 * bindable child, both before the model is bound.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

class HostInfoModel private constructor(
    private val _hostIdeInfo: RdOptionalProperty<HostIdeInfo>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): HostInfoModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.hostInfoModel or revise the extension scope instead", ReplaceWith("protocol.hostInfoModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): HostInfoModel  {
            // registerSerializersCore is empty, so this IdeRoot registration is the only
            // serializer setup that create performs.
            IdeRoot.register(protocol.serializers)
            
            return HostInfoModel()
        }
        
        
        const val serializationHash = 2772003376305933796L
        
    }
    override val serializersOwner: ISerializersOwner get() = HostInfoModel
    override val serializationHash: Long get() = HostInfoModel.serializationHash
    
    //fields
    val hostIdeInfo: IOptProperty<HostIdeInfo> get() = _hostIdeInfo
    //initializer
    init {
        // These flags are set in the constructor, ahead of any binding, because the property is
        // bound only later through bindableChildren.
        _hostIdeInfo.optimizeNested = true
        _hostIdeInfo.async = true
    }
    
    init {
        bindableChildren.add("hostIdeInfo" to _hostIdeInfo)
    }
    
    //secondary constructor
    private constructor() : this(
        RdOptionalProperty<HostIdeInfo>(HostIdeInfo)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HostInfoModel (")
        printer.indent {
            print("hostIdeInfo = "); _hostIdeInfo.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HostInfoModel   {
        // The clone gets a deep copy of the property, not the original instance. The init blocks
        // run again on the copy, which reapplies optimizeNested and async and registers the copy
        // as a bindable child.
        return HostInfoModel(
            _hostIdeInfo.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
