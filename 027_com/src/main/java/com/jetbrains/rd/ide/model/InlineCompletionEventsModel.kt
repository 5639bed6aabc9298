/*
 * Exposes one synchronised boolean, hasInlineCompletionSession, as a protocol extension whose
 * default is false. The deprecated create, and internalCreateModel, which forwards to it, register
 * IdeRoot's serializers on the protocol before building the model. The init block adds the
 * property to bindableChildren. deepClone rebuilds the extension around a clone of that property.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.Deprecated
import kotlin.ReplaceWith
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

/**
 * Extension with one property: whether the host's editor has an inline completion session open.
 */
class InlineCompletionEventsModel private constructor(
    private val _hasInlineCompletionSession: RdProperty<Boolean>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * Nothing of its own to register: the one field uses the framework's Bool marshaller.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        @JvmStatic
        @JvmName("internalCreateModel")
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): InlineCompletionEventsModel  {
            @Suppress("DEPRECATION")
            return create(lifetime, protocol)
        }
        
        @JvmStatic
        @Deprecated("Use create instead", ReplaceWith("create(lifetime, protocol)"))
        fun create(lifetime: Lifetime, protocol: IProtocol): InlineCompletionEventsModel  {
            // Registers IdeRoot's serializers into the protocol's serializers, then returns a
            // fresh model holding the default value.
            IdeRoot.register(protocol.serializers)
            
            return InlineCompletionEventsModel()
        }
        
        
        const val serializationHash = -602544994432327960L
        
    }
    /**
     * Points the framework at the companion for serializers and at the fixed hash constant.
     */
    override val serializersOwner: ISerializersOwner get() = InlineCompletionEventsModel
    override val serializationHash: Long get() = InlineCompletionEventsModel.serializationHash
    
    //fields
    val hasInlineCompletionSession: IProperty<Boolean> get() = _hasInlineCompletionSession
    //initializer
    init {
        // Names the property as a bindable child of the extension.
        bindableChildren.add("hasInlineCompletionSession" to _hasInlineCompletionSession)
    }
    
    //secondary constructor
    private constructor() : this(
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("InlineCompletionEventsModel (")
        printer.indent {
            print("hasInlineCompletionSession = "); _hasInlineCompletionSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): InlineCompletionEventsModel   {
        // Clones the property with deepClonePolymorphic and passes it to the private primary
        // constructor, whose init block registers the clone as the child.
        return InlineCompletionEventsModel(
            _hasInlineCompletionSession.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
