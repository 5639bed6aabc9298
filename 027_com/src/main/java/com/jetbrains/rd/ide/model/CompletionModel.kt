/*
 * CompletionModel is an rd extension with two reactive members: a signal carrying AutoPopupResult
 * values and a nullable property holding the current CompletionTuple session. The public
 * no-argument constructor builds both with their serializers and starts the session as null. The
 * private constructor takes ready-made members, and deepClone uses it. init marks the session
 * property async and registers both members as bindable children under fixed names, so they bind
 * together with the extension.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class CompletionModel private constructor(
    private val _autoPopupResult: RdSignal<AutoPopupResult>,
    private val _completionSession: RdProperty<CompletionTuple?>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        /**
         * This nullable wrapper lets the session property serialize its initial null and any later
         * null value.
         */
        private val __CompletionTupleNullableSerializer = CompletionTuple.nullable()
        
        const val serializationHash = 815831495690041698L
        
    }
    override val serializersOwner: ISerializersOwner get() = CompletionModel
    override val serializationHash: Long get() = CompletionModel.serializationHash
    
    //fields
    val autoPopupResult: ISignal<AutoPopupResult> get() = _autoPopupResult
    /**
     * The property is exposed only through the IProperty interface, and the backing RdProperty
     * stays private.
     */
    val completionSession: IProperty<CompletionTuple?> get() = _completionSession
    //initializer
    init {
        _completionSession.async = true
        
        // The name strings are the keys the children are registered under, so renaming one changes
        // how that member is identified.
        bindableChildren.add("autoPopupResult" to _autoPopupResult)
        bindableChildren.add("completionSession" to _completionSession)
    }
    
    //secondary constructor
    constructor(
    ) : this(
        RdSignal<AutoPopupResult>(AutoPopupResult),
        RdProperty<CompletionTuple?>(null, __CompletionTupleNullableSerializer)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CompletionModel (")
        printer.indent {
            print("autoPopupResult = "); _autoPopupResult.print(printer); println()
            print("completionSession = "); _completionSession.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CompletionModel   {
        // The clone is built through the private constructor, so init runs again and reapplies the
        // async flag and child registration to the cloned members.
        return CompletionModel(
            _autoPopupResult.deepClonePolymorphic(),
            _completionSession.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
