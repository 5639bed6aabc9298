/*
 * Defines a protocol extension that carries port-forwarding state: a nullable Boolean property,
 * four maps keyed by RdPortId, four signals and a call from Int to Boolean. The private
 * no-argument constructor builds each member with its marshallers, and the two init blocks then
 * configure the members and register them as bindable children of RdExtBase. Callers get a model
 * from create, which first registers the IdeRoot serializers on the protocol. The print and
 * deepClone methods visit the ten members in the same order as the constructor parameters.
 */
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.ISerializers
import com.jetbrains.rd.framework.base.ISerializersOwner
import com.jetbrains.rd.framework.base.RdExtBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.AsyncRdMap
import com.jetbrains.rd.framework.impl.AsyncRdProperty
import com.jetbrains.rd.framework.impl.IMutableAsyncProperty
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.ide.model.IdeRoot
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print

class PortForwardingModel private constructor(
    private val _enabled: AsyncRdProperty<Boolean?>,
    private val _allowPersistReversePorts: RdSignal<Boolean>,
    private val _ports: AsyncRdMap<RdPortId, RdForwardedPortDescriptor>,
    private val _exposedPorts: AsyncRdMap<RdPortId, RdExposedPortInfo>,
    private val _frontendPortStates: AsyncRdMap<RdPortId, RdPortState>,
    private val _backendPortStates: AsyncRdMap<RdPortId, RdPortState>,
    private val _trafficToDestination: RdSignal<RdConnectionTraffic>,
    private val _trafficToListener: RdSignal<RdConnectionTraffic>,
    private val _connectionEvents: RdSignal<RdConnectionEvent>,
    private val _askReverseForwardingConfirmation: RdCall<Int, Boolean>
) : RdExtBase() {
    //companion
    
    override val extThreading: ExtThreadingKind get() = ExtThreadingKind.Default
    
    /**
     * The companion is the serializers owner for this model, and it also holds the schema hash.
     */
    companion object : ISerializersOwner {
        
        /**
         * This method registers no serializers; create instead calls IdeRoot.register on the
         * protocol's serializers.
         */
        override fun registerSerializersCore(serializers: ISerializers)  {
        }
        
        
        
        
        /**
         * This is kept only as a second entry point; it forwards to create unchanged, and JvmName
         * fixes the name that Java callers see.
         */
        @Deprecated(level = DeprecationLevel.WARNING, message = "Use create instead", replaceWith = ReplaceWith("create(lifetime, protocol)"))
        @JvmStatic
        @JvmName("internalCreateModel")
        fun internalCreateModel(lifetime: Lifetime, protocol: IProtocol): PortForwardingModel  {
            return create(lifetime, protocol)
        }
        
        @Deprecated(level = DeprecationLevel.WARNING, message = "Use protocol.portForwardingModel or revise the extension scope instead", replaceWith = ReplaceWith("protocol.portForwardingModel"))
        @JvmStatic
        fun create(lifetime: Lifetime, protocol: IProtocol): PortForwardingModel  {
            // Serializer registration runs on every call, before the model is constructed, and the
            // returned model is not yet bound. The lifetime argument is not used in this body.
            IdeRoot.register(protocol.serializers)
            
            return PortForwardingModel()
        }
        
        /**
         * The serializationHash override below returns this constant, so every instance reports
         * the same value.
         */
        const val serializationHash = -7931237881022101216L
        
    }
    /**
     * The companion object serves as the owner here, which ties this instance to the empty
     * registerSerializersCore above.
     */
    override val serializersOwner: ISerializersOwner get() = PortForwardingModel
    override val serializationHash: Long get() = PortForwardingModel.serializationHash
    
    //fields
    val enabled: IMutableAsyncProperty<Boolean?> get() = _enabled
    /**
     * Signals are exposed as IAsyncSignal and the property as IMutableAsyncProperty, while the
     * maps and the call are returned as their concrete types.
     */
    val allowPersistReversePorts: IAsyncSignal<Boolean> get() = _allowPersistReversePorts
    val ports: AsyncRdMap<RdPortId, RdForwardedPortDescriptor> get() = _ports
    val exposedPorts: AsyncRdMap<RdPortId, RdExposedPortInfo> get() = _exposedPorts
    val frontendPortStates: AsyncRdMap<RdPortId, RdPortState> get() = _frontendPortStates
    val backendPortStates: AsyncRdMap<RdPortId, RdPortState> get() = _backendPortStates
    val trafficToDestination: IAsyncSignal<RdConnectionTraffic> get() = _trafficToDestination
    val trafficToListener: IAsyncSignal<RdConnectionTraffic> get() = _trafficToListener
    val connectionEvents: IAsyncSignal<RdConnectionEvent> get() = _connectionEvents
    val askReverseForwardingConfirmation: RdCall<Int, Boolean> get() = _askReverseForwardingConfirmation
    //initializer
    init {
        // Nested optimization is switched on only for the property and the four maps, never for
        // the signals or the call.
        _enabled.setOptimizeNested(true)
        _ports.setOptimizeNested(true)
        _exposedPorts.setOptimizeNested(true)
        _frontendPortStates.setOptimizeNested(true)
        _backendPortStates.setOptimizeNested(true)
        
        // Each of the four signals and the call is flagged async.
        _allowPersistReversePorts.async = true
        _trafficToDestination.async = true
        _trafficToListener.async = true
        _connectionEvents.async = true
        _askReverseForwardingConfirmation.async = true
    }
    
    /**
     * The string paired with each member is the name it is registered under. Both port-state maps
     * and connectionEvents were built with AbstractPolymorphic value serializers, so subtypes of
     * RdPortState and RdConnectionEvent can be stored or fired.
     */
    init {
        bindableChildren.add("enabled" to _enabled)
        bindableChildren.add("allowPersistReversePorts" to _allowPersistReversePorts)
        bindableChildren.add("ports" to _ports)
        bindableChildren.add("exposedPorts" to _exposedPorts)
        bindableChildren.add("frontendPortStates" to _frontendPortStates)
        bindableChildren.add("backendPortStates" to _backendPortStates)
        bindableChildren.add("trafficToDestination" to _trafficToDestination)
        bindableChildren.add("trafficToListener" to _trafficToListener)
        bindableChildren.add("connectionEvents" to _connectionEvents)
        bindableChildren.add("askReverseForwardingConfirmation" to _askReverseForwardingConfirmation)
    }
    
    //secondary constructor
    private constructor(
    ) : this(
        AsyncRdProperty<Boolean?>(FrameworkMarshallers.Bool),
        RdSignal<Boolean>(FrameworkMarshallers.Bool),
        AsyncRdMap<RdPortId, RdForwardedPortDescriptor>(RdPortId, RdForwardedPortDescriptor),
        AsyncRdMap<RdPortId, RdExposedPortInfo>(RdPortId, RdExposedPortInfo),
        AsyncRdMap<RdPortId, RdPortState>(RdPortId, AbstractPolymorphic(RdPortState)),
        AsyncRdMap<RdPortId, RdPortState>(RdPortId, AbstractPolymorphic(RdPortState)),
        RdSignal<RdConnectionTraffic>(RdConnectionTraffic),
        RdSignal<RdConnectionTraffic>(RdConnectionTraffic),
        RdSignal<RdConnectionEvent>(AbstractPolymorphic(RdConnectionEvent)),
        RdCall<Int, Boolean>(FrameworkMarshallers.Int, FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // The printed output has a header line, one indented "name = value" line per member, and a
        // closing parenthesis.
        printer.println("PortForwardingModel (")
        printer.indent {
            print("enabled = "); _enabled.print(printer); println()
            print("allowPersistReversePorts = "); _allowPersistReversePorts.print(printer); println()
            print("ports = "); _ports.print(printer); println()
            print("exposedPorts = "); _exposedPorts.print(printer); println()
            print("frontendPortStates = "); _frontendPortStates.print(printer); println()
            print("backendPortStates = "); _backendPortStates.print(printer); println()
            print("trafficToDestination = "); _trafficToDestination.print(printer); println()
            print("trafficToListener = "); _trafficToListener.print(printer); println()
            print("connectionEvents = "); _connectionEvents.print(printer); println()
            print("askReverseForwardingConfirmation = "); _askReverseForwardingConfirmation.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): PortForwardingModel   {
        // Each member is cloned with deepClonePolymorphic and then passed through the primary
        // constructor. As a result, the clone runs both init blocks again, which reapplies the
        // optimize and async flags and registers the copied members as its own bindable children.
        return PortForwardingModel(
            _enabled.deepClonePolymorphic(),
            _allowPersistReversePorts.deepClonePolymorphic(),
            _ports.deepClonePolymorphic(),
            _exposedPorts.deepClonePolymorphic(),
            _frontendPortStates.deepClonePolymorphic(),
            _backendPortStates.deepClonePolymorphic(),
            _trafficToDestination.deepClonePolymorphic(),
            _trafficToListener.deepClonePolymorphic(),
            _connectionEvents.deepClonePolymorphic(),
            _askReverseForwardingConfirmation.deepClonePolymorphic()
        )
    }
}
