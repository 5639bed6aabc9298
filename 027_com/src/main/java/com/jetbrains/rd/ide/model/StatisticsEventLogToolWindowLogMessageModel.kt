/*
 * Defines a protocol extension with two calls: initialize, which carries no payload, and
 * logStatisticsMessage, which takes a StatisticsEventLogMessage. create registers the IdeRoot
 * serializers on the protocol and then builds the model with fresh calls. The init blocks run in
 * order, so both calls are marked async before they are added as named bindable children.
 * deepClone copies the calls and goes back through the primary constructor, so the same setup also
 * runs for the copy.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.string.PrettyPrinter

class StatisticsEventLogToolWindowLogMessageModel private constructor(
    private val _initialize: RdCall<Unit, Unit>,
    private val _logStatisticsMessage: RdCall<StatisticsEventLogMessage, Unit>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Nothing is registered here, because the call for logStatisticsMessage is handed the
         * StatisticsEventLogMessage marshaller directly.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): StatisticsEventLogToolWindowLogMessageModel  {
            // This only forwards to create, so both entry points behave the same.
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use protocol.statisticsEventLogToolWindowLogMessageModel or revise the extension scope instead", ReplaceWith("protocol.statisticsEventLogToolWindowLogMessageModel"))
        fun create(lifetime: Lifetime, protocol: IProtocol): StatisticsEventLogToolWindowLogMessageModel  {
            // The IdeRoot serializers are registered on this protocol's serializers before the
            // model exists, so the types are known by the time the calls are bound.
            IdeRoot.register(protocol.serializers)
            
            // The private no-arg constructor gives initialize Void marshallers for both request
            // and response. logStatisticsMessage gets the StatisticsEventLogMessage marshaller for
            // requests and Void for responses.
            return StatisticsEventLogToolWindowLogMessageModel()
        }
        
        
        /**
         * This constant is what the serializationHash override below returns for every instance.
         */
        const val serializationHash = 4037778351408282163L
        
    }
    override val serializersOwner: ISerializersOwner get() = StatisticsEventLogToolWindowLogMessageModel
    override val serializationHash: Long get() = StatisticsEventLogToolWindowLogMessageModel.serializationHash
    
    //fields
    val initialize: RdCall<Unit, Unit> get() = _initialize
    val logStatisticsMessage: RdCall<StatisticsEventLogMessage, Unit> get() = _logStatisticsMessage
    //initializer
    init {
        // These flags are set before the second init block registers the calls as children.
        _initialize.async = true
        _logStatisticsMessage.async = true
    }
    
    init {
        // The name strings label each child inside the extension, so renaming one changes how it
        // is identified when bound.
        bindableChildren.add("initialize" to _initialize)
        bindableChildren.add("logStatisticsMessage" to _logStatisticsMessage)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        RdCall<Unit, Unit>(FrameworkMarshallers.Void, FrameworkMarshallers.Void),
        RdCall<StatisticsEventLogMessage, Unit>(StatisticsEventLogMessage, FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("StatisticsEventLogToolWindowLogMessageModel (")
        printer.indent {
            // Each call prints itself inside an indented block, in the same order the children are
            // registered.
            print("initialize = "); _initialize.print(printer); println()
            print("logStatisticsMessage = "); _logStatisticsMessage.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): StatisticsEventLogToolWindowLogMessageModel   {
        // The clones go through the primary constructor, so the copy has its async flags set and
        // its children registered again.
        return StatisticsEventLogToolWindowLogMessageModel(
            _initialize.deepClonePolymorphic(),
            _logStatisticsMessage.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
