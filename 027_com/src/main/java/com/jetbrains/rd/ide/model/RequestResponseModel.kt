/*
 * Defines a protocol extension that groups one optional boolean property, three signals and three
 * calls, each added to bindableChildren under the same name as its public accessor. The private
 * constructor takes the seven members ready-made. The internal no-argument constructor builds them
 * with their serializers, and deepClone rebuilds the model from a polymorphic clone of each
 * member. The init blocks first set the async and nested-optimization flags and then register the
 * members. Signals and the property are exposed through narrower interfaces, while the calls are
 * exposed as RdCall.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter

class RequestResponseModel private constructor(
    private val _backendBound: RdOptionalProperty<Boolean>,
    private val _requestsWithTime: RdSignal<RdRequests>,
    private val _responsesWithTime: RdSignal<RdResponses>,
    private val _backendPatches: RdSignal<RdPatchWithMetadata>,
    private val _getEditorStates: RdCall<List<TextControlId>, RdPatch?>,
    private val _resetEditorStates: RdCall<RdPatch, Unit>,
    private val _dropAllRequests: RdCall<Unit, Unit>
) : RdExtBase() {
    //companion
    
    companion object : ISerializersOwner {
        
        /**
         * No serializers are registered here, because each member is given its serializers
         * directly in the no-argument constructor.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * Argument serializer for getEditorStates is a list whose elements are handled
         * polymorphically as TextControlId or a subtype of it.
         */
        private val __TextControlIdListSerializer = AbstractPolymorphic(TextControlId).list()
        /**
         * Result serializer for getEditorStates, which lets that call answer with a null RdPatch.
         */
        private val __RdPatchNullableSerializer = RdPatch.nullable()
        
        /**
         * Reported by the serializationHash override below; the value is used as is.
         */
        const val serializationHash = 8476326133948129653L
        
    }
    /**
     * Both overrides point back to the companion object, so every instance shares one serializer
     * owner and one hash.
     */
    override val serializersOwner: ISerializersOwner get() = RequestResponseModel
    override val serializationHash: Long get() = RequestResponseModel.serializationHash
    
    //fields
    val backendBound: IOptProperty<Boolean> get() = _backendBound
    /**
     * Only requestsWithTime is typed as a plain ISignal, matching the fact that it is the only
     * signal not made async in the init block below.
     */
    val requestsWithTime: ISignal<RdRequests> get() = _requestsWithTime
    val responsesWithTime: IAsyncSignal<RdResponses> get() = _responsesWithTime
    val backendPatches: IAsyncSignal<RdPatchWithMetadata> get() = _backendPatches
    /**
     * Calls are exposed as RdCall rather than through an interface, so callers reach the full call
     * API.
     */
    val getEditorStates: RdCall<List<TextControlId>, RdPatch?> get() = _getEditorStates
    val resetEditorStates: RdCall<RdPatch, Unit> get() = _resetEditorStates
    val dropAllRequests: RdCall<Unit, Unit> get() = _dropAllRequests
    //initializer
    init {
        // responsesWithTime, backendPatches and getEditorStates are made async, while
        // requestsWithTime, resetEditorStates and dropAllRequests keep their defaults; Kotlin runs
        // this block before the registration block that follows.
        _backendBound.optimizeNested = true
        _responsesWithTime.async = true
        _backendPatches.async = true
        _getEditorStates.async = true
    }
    
    init {
        // Registration order matches the constructor parameters and the order used by print and
        // deepClone, so a new member should be added in all four places.
        bindableChildren.add("backendBound" to _backendBound)
        bindableChildren.add("requestsWithTime" to _requestsWithTime)
        bindableChildren.add("responsesWithTime" to _responsesWithTime)
        bindableChildren.add("backendPatches" to _backendPatches)
        bindableChildren.add("getEditorStates" to _getEditorStates)
        bindableChildren.add("resetEditorStates" to _resetEditorStates)
        bindableChildren.add("dropAllRequests" to _dropAllRequests)
    }
    
    //secondary constructor
    internal constructor(
    ) : this(
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<RdRequests>(RdRequests),
        RdSignal<RdResponses>(RdResponses),
        RdSignal<RdPatchWithMetadata>(RdPatchWithMetadata),
        RdCall(__TextControlIdListSerializer, __RdPatchNullableSerializer),
        RdCall(RdPatch, FrameworkMarshallers.Void),
        RdCall(FrameworkMarshallers.Void, FrameworkMarshallers.Void)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Each member is printed on its own indented line, labelled with its accessor name and
        // followed by its own print output.
        printer.println("RequestResponseModel (")
        printer.indent {
            print("backendBound = "); _backendBound.print(printer); println()
            print("requestsWithTime = "); _requestsWithTime.print(printer); println()
            print("responsesWithTime = "); _responsesWithTime.print(printer); println()
            print("backendPatches = "); _backendPatches.print(printer); println()
            print("getEditorStates = "); _getEditorStates.print(printer); println()
            print("resetEditorStates = "); _resetEditorStates.print(printer); println()
            print("dropAllRequests = "); _dropAllRequests.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RequestResponseModel   {
        // Each member is cloned separately and passed in constructor order, so the copy owns new
        // members, and both init blocks run again to set the flags and register the copies.
        return RequestResponseModel(
            _backendBound.deepClonePolymorphic(),
            _requestsWithTime.deepClonePolymorphic(),
            _responsesWithTime.deepClonePolymorphic(),
            _backendPatches.deepClonePolymorphic(),
            _getEditorStates.deepClonePolymorphic(),
            _resetEditorStates.deepClonePolymorphic(),
            _dropAllRequests.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
