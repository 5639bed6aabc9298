/*
 * Defines an rd extension that owns one signal of HtmlMessage values. create registers the IDE
 * root serializers on the protocol and builds the model with a fresh signal. The init block
 * attaches that signal as a bindable child, and the companion registers HtmlMessage and
 * HtmlMessagePlace so the signal's values can be marshalled.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * Extension with one signal on which the host sends HTML messages for a client to show.
 */
class HtmlMessageModel private constructor(
    private val _showMessage: RdSignal<HtmlMessage>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Registers both the message and its place enum, the two types that the signal's values
         * contain.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
            serializers.register(HtmlMessage)
            serializers.register(HtmlMessagePlace)
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): HtmlMessageModel  {
            // Delegates to create, which is itself deprecated, so the warning is suppressed here.
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun create(lifetime: Lifetime, protocol: IProtocol): HtmlMessageModel  {
            // Registers IdeRoot's serializers on the protocol before the model is built.
            IdeRoot.register(protocol.serializers)
            
            return HtmlMessageModel()
        }
        
        
        const val serializationHash = -1697068294480664352L
        
    }
    /**
     * Points the framework at the companion for this extension's serializers and hash.
     */
    override val serializersOwner: ISerializersOwner get() = HtmlMessageModel
    override val serializationHash: Long get() = HtmlMessageModel.serializationHash
    
    //fields
    val showMessage: ISignal<HtmlMessage> get() = _showMessage
    //initializer
    init {
        // Adds the signal under the name showMessage, so it is bound along with the extension.
        bindableChildren.add("showMessage" to _showMessage)
    }
    
    //secondary constructor
    private constructor() : this(
        RdSignal<HtmlMessage>(HtmlMessage)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("HtmlMessageModel (")
        printer.indent {
            print("showMessage = "); _showMessage.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): HtmlMessageModel   {
        // Builds a new model around a deep copy of the signal.
        return HtmlMessageModel(
            _showMessage.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
