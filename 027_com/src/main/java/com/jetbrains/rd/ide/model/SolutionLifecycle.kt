/*
 * Holds three reactive startup-state properties as a bindable model node: an optional startup
 * result, an optional ready-for-typing flag, and a ready-for-extension-registration flag that
 * starts as false. The companion marshaller writes the node's RdId followed by each property. Read
 * rebuilds the properties in the same order through the private constructor and reattaches the id
 * with withId. Both init blocks run on every construction path, so instances from read, deepClone
 * and the no-argument constructor all get the same nested optimisation and named bindable
 * children. Callers reach the properties only through the IOptProperty and IProperty interfaces,
 * not the Rd implementation types.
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
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

class SolutionLifecycle private constructor(
    private val _fullStartupFinished: RdOptionalProperty<RdStartupResult>,
    private val _isReadyForTyping: RdOptionalProperty<Boolean>,
    private val _readyForExtsRegistration: RdProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<SolutionLifecycle> {
        override val id: RdId get() = RdId(-431043936430794210)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): SolutionLifecycle  {
            // The id is read first because write emits value.rdid before any property. Changing
            // the order on either side breaks reading of data written by the other.
            val _id = RdId.read(buffer)
            val _fullStartupFinished = RdOptionalProperty.read(ctx, buffer, RdStartupResult.Companion)
            val _isReadyForTyping = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _readyForExtsRegistration = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            return SolutionLifecycle(_fullStartupFinished, _isReadyForTyping, _readyForExtsRegistration).withId(_id)
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: SolutionLifecycle)  {
            value.rdid.write(buffer)
            RdOptionalProperty.write(ctx, buffer, value._fullStartupFinished)
            RdOptionalProperty.write(ctx, buffer, value._isReadyForTyping)
            RdProperty.write(ctx, buffer, value._readyForExtsRegistration)
        }
        
        override val _type: KClass<SolutionLifecycle> = SolutionLifecycle::class
    }
    //fields
    val fullStartupFinished : IOptProperty<RdStartupResult> get() = _fullStartupFinished
    val isReadyForTyping : IOptProperty<Boolean> get() = _isReadyForTyping
    val readyForExtsRegistration : IProperty<Boolean> get() = _readyForExtsRegistration
    //initializer
    init {
        // Only the two Boolean properties get this flag; the RdStartupResult property keeps its
        // default.
        _isReadyForTyping.optimizeNested = true
        _readyForExtsRegistration.optimizeNested = true
    }
    
    init {
        // Registering each property as a named bindable child means that binding this node also
        // binds each property under the given name.
        bindableChildren.add("fullStartupFinished" to _fullStartupFinished)
        bindableChildren.add("isReadyForTyping" to _isReadyForTyping)
        bindableChildren.add("readyForExtsRegistration" to _readyForExtsRegistration)
    }
    
    //secondary constructor
    constructor() : this(
        RdOptionalProperty<RdStartupResult>(RdStartupResult),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        printer.println("SolutionLifecycle (")
        printer.indent {
            print("fullStartupFinished = "); _fullStartupFinished.print(printer); println()
            print("isReadyForTyping = "); _isReadyForTyping.print(printer); println()
            print("readyForExtsRegistration = "); _readyForExtsRegistration.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): SolutionLifecycle   {
        // Each property is cloned rather than shared, so the copy can be bound on its own. Unlike
        // read, no withId call is made here, so the original's rdid is not passed on to the clone.
        return SolutionLifecycle(
            _fullStartupFinished.deepClonePolymorphic(),
            _isReadyForTyping.deepClonePolymorphic(),
            _readyForExtsRegistration.deepClonePolymorphic()
        )
    }
}
