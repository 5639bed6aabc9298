/*
 * Holds the parts of an editor-composite open request that is resolved later: the request and an
 * initialization flag as plain values, an optional property that receives the
 * FileEditorCompositeModel, and a signal for terminating. Callers use the public constructor,
 * which makes a fresh property and signal. The private constructor takes ready-made parts and is
 * used by read and deepClone. Serialization writes the entity id, the property, the request, the
 * flag and the signal in that order, and read restores them in the same order before it reapplies
 * the id. Both reactive members are marked async and registered as bindable children, so they bind
 * together with this object.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class DeferredCompositeModel private constructor(
    private val _model: RdOptionalProperty<FileEditorCompositeModel>,
    val openRequest: OpenWithFocusRequest,
    val isInitializationRequired: Boolean,
    private val _terminate: RdSignal<Unit>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<DeferredCompositeModel> {
        override val _type: KClass<DeferredCompositeModel> = DeferredCompositeModel::class
        override val id: RdId get() = RdId(7895402212027417236)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): DeferredCompositeModel  {
            val _id = RdId.read(buffer)
            val _model = RdOptionalProperty.read(ctx, buffer, FileEditorCompositeModel)
            val openRequest = OpenWithFocusRequest.read(ctx, buffer)
            val isInitializationRequired = buffer.readBool()
            // The signal carries no payload, so it uses the Void marshaller for its Unit values.
            val _terminate = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _result = DeferredCompositeModel(_model, openRequest, isInitializationRequired, _terminate)
            _result.withId(_id)
            return _result
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: DeferredCompositeModel)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //fields
    val model: IOptProperty<FileEditorCompositeModel> get() = _model
    /**
     * Like model, this field is typed as an interface, so callers can fire and subscribe without
     * reaching the underlying RdSignal.
     */
    val terminate: IAsyncSignal<Unit> get() = _terminate
    //methods
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        rdid.write(buffer)
        RdOptionalProperty.write(ctx, buffer, _model)
        OpenWithFocusRequest.write(ctx, buffer, openRequest)
        buffer.writeBool(isInitializationRequired)
        RdSignal.write(ctx, buffer, _terminate)
    }
    //initializer
    init {
        // The async flags are set at construction, so they are already in place before the next
        // initializer registers the children for binding.
        _model.async = true
        _terminate.async = true
    }
    
    init {
        bindableChildren.add("model" to _model)
        bindableChildren.add("terminate" to _terminate)
    }

    //secondary constructor
    constructor(openRequest: OpenWithFocusRequest, isInitializationRequired: Boolean) : this(
        RdOptionalProperty<FileEditorCompositeModel>(FileEditorCompositeModel),
        openRequest,
        isInitializationRequired,
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("DeferredCompositeModel (")
        printer.indent {
            print("model = "); _model.print(printer); println()
            print("openRequest = "); openRequest.print(printer); println()
            print("isInitializationRequired = "); isInitializationRequired.print(printer); println()
            print("terminate = "); _terminate.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): DeferredCompositeModel   {
        // The property and the signal are cloned polymorphically, while openRequest is passed on
        // as the same reference.
        return DeferredCompositeModel(
            _model.deepClonePolymorphic(),
            openRequest,
            isInitializationRequired,
            _terminate.deepClonePolymorphic()
        )
    }
}
