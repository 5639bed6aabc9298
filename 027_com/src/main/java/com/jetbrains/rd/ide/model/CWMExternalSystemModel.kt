/*
 * Groups nine asynchronous RdSignal channels into one RdExtBase protocol extension. Eight carry
 * event argument types such as OnStartArgs and OnEndArgs, and stopTask carries a Long. The public
 * no-argument constructor creates each signal with its payload marshaller and hands them to the
 * private constructor. The init block then marks every signal async and registers it as a named
 * bindable child. The companion registers no extra serializers and supplies the serialization
 * hash, while print and deepClone walk the same nine signals.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter

class CWMExternalSystemModel private constructor(
    private val _onStart: RdSignal<OnStartArgs>,
    private val _onTaskOutput: RdSignal<OnTaskOutputArgs>,
    private val _onStatusChange: RdSignal<OnStatusChangeArgs>,
    private val _onStatusChangeBuild: RdSignal<OnStatusChangeArgs2>,
    private val _onSuccess: RdSignal<OnSuccessArgs>,
    private val _onFailure: RdSignal<OnFailureArgs>,
    private val _onCancel: RdSignal<OnCancelArgs>,
    private val _onEnd: RdSignal<OnEndArgs>,
    private val _stopTask: RdSignal<Long>
) : RdExtBase() {
    
    companion object : ISerializersOwner {
        
        /**
         * Registers nothing, because each signal already receives its payload marshaller directly
         * in the secondary constructor.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        /**
         * The instance property serializationHash reports this value, so every instance shares one
         * hash.
         */
        const val serializationHash = 3939290078117492543L
        
    }
    override val serializersOwner: ISerializersOwner get() = CWMExternalSystemModel
    override val serializationHash: Long get() = CWMExternalSystemModel.serializationHash
    
    //fields
    val onStart: IAsyncSignal<OnStartArgs> get() = _onStart
    /**
     * Each public property returns the private RdSignal itself, typed as IAsyncSignal; it is the
     * same object, not a copy.
     */
    val onTaskOutput: IAsyncSignal<OnTaskOutputArgs> get() = _onTaskOutput
    val onStatusChange: IAsyncSignal<OnStatusChangeArgs> get() = _onStatusChange
    val onStatusChangeBuild: IAsyncSignal<OnStatusChangeArgs2> get() = _onStatusChangeBuild
    val onSuccess: IAsyncSignal<OnSuccessArgs> get() = _onSuccess
    val onFailure: IAsyncSignal<OnFailureArgs> get() = _onFailure
    val onCancel: IAsyncSignal<OnCancelArgs> get() = _onCancel
    val onEnd: IAsyncSignal<OnEndArgs> get() = _onEnd
    /**
     * stopTask is the only signal with a primitive payload, which FrameworkMarshallers.Long
     * marshals in the secondary constructor.
     */
    val stopTask: IAsyncSignal<Long> get() = _stopTask
    //initializer
    init {
        // All nine signals are switched to async in the init block, so every construction path,
        // deepClone included, gets the same setting.
        _onStart.async = true
        _onTaskOutput.async = true
        _onStatusChange.async = true
        _onStatusChangeBuild.async = true
        _onSuccess.async = true
        _onFailure.async = true
        _onCancel.async = true
        _onEnd.async = true
        _stopTask.async = true
        
        // Each signal is added to bindableChildren under its property name, in the same order as
        // the constructor parameters.
        bindableChildren.add("onStart" to _onStart)
        bindableChildren.add("onTaskOutput" to _onTaskOutput)
        bindableChildren.add("onStatusChange" to _onStatusChange)
        bindableChildren.add("onStatusChangeBuild" to _onStatusChangeBuild)
        bindableChildren.add("onSuccess" to _onSuccess)
        bindableChildren.add("onFailure" to _onFailure)
        bindableChildren.add("onCancel" to _onCancel)
        bindableChildren.add("onEnd" to _onEnd)
        bindableChildren.add("stopTask" to _stopTask)
    }
    
    //secondaryConstructor
    constructor(
    ) : this(
        RdSignal<OnStartArgs>(OnStartArgs),
        RdSignal<OnTaskOutputArgs>(OnTaskOutputArgs),
        RdSignal<OnStatusChangeArgs>(OnStatusChangeArgs),
        RdSignal<OnStatusChangeArgs2>(OnStatusChangeArgs2),
        RdSignal<OnSuccessArgs>(OnSuccessArgs),
        RdSignal<OnFailureArgs>(OnFailureArgs),
        RdSignal<OnCancelArgs>(OnCancelArgs),
        RdSignal<OnEndArgs>(OnEndArgs),
        RdSignal<Long>(FrameworkMarshallers.Long)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        printer.println("CWMExternalSystemModel (")
        printer.indent {
            print("onStart = "); _onStart.print(printer); println()
            print("onTaskOutput = "); _onTaskOutput.print(printer); println()
            print("onStatusChange = "); _onStatusChange.print(printer); println()
            print("onStatusChangeBuild = "); _onStatusChangeBuild.print(printer); println()
            print("onSuccess = "); _onSuccess.print(printer); println()
            print("onFailure = "); _onFailure.print(printer); println()
            print("onCancel = "); _onCancel.print(printer); println()
            print("onEnd = "); _onEnd.print(printer); println()
            print("stopTask = "); _stopTask.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): CWMExternalSystemModel   {
        // The clones go through the private constructor, so its init block runs again. The copy
        // therefore gets its own async flags and child registrations instead of sharing the
        // original's.
        return CWMExternalSystemModel(
            _onStart.deepClonePolymorphic(),
            _onTaskOutput.deepClonePolymorphic(),
            _onStatusChange.deepClonePolymorphic(),
            _onStatusChangeBuild.deepClonePolymorphic(),
            _onSuccess.deepClonePolymorphic(),
            _onFailure.deepClonePolymorphic(),
            _onCancel.deepClonePolymorphic(),
            _onEnd.deepClonePolymorphic(),
            _stopTask.deepClonePolymorphic()
        )
    }
    //threading
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
}
