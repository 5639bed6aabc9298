/*
 * Models a show-usages popup session exchanged over the rd protocol. It extends the base usages
 * session with an optional editor and popup context, a scope name and a usage cap. It also adds
 * one optional Boolean property and five signals. The companion marshaller's read must consume
 * fields in exactly the order the private write emits them, and it reattaches the entity id
 * through withId. Both init blocks run for every construction path. They mark the handled flag and
 * register the six reactive members as bindable children so they bind together with the session.
 * The public secondary constructor supplies fresh reactive members, while deepClone clones the
 * reactive members and the usage lists and shares the plain values.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.popups.RdPopupWindowContextBase
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so callers use the secondary constructor and never pass
 * reactive members in directly. The first ten parameters belong to this class, and the last seven
 * are forwarded unchanged to RdUsagesSession.
 */
class RdShowUsagesSession private constructor(
    val textControlId: TextControlId?,
    val popupWindowContext: RdPopupWindowContextBase?,
    val scopeName: String?,
    val maxUsages: Int,
    private val _handledOnBackend: RdOptionalProperty<Boolean>,
    private val _runFindUsages: RdSignal<Unit>,
    private val _runFindUsagesSettings: RdSignal<Unit>,
    private val _showMoreUsages: RdSignal<Unit>,
    private val _changeScope: RdSignal<String>,
    private val _maximalScopeProposed: RdSignal<Unit>,
    title: String,
    usages: RdUsageList,
    targets: RdUsageTargetList,
    navigateToSingleUsageImmediately: Boolean,
    _isSearchComplete: RdOptionalProperty<Boolean>,
    _addPerformOperationAction: RdCall<RdAddPerformOperationActionRequest, Unit>,
    _showOnDiagram: RdSignal<Unit>
) : RdUsagesSession(title, usages, targets, navigateToSingleUsageImmediately, _isSearchComplete, _addPerformOperationAction, _showOnDiagram) {
    //companion
    
    companion object : IMarshaller<RdShowUsagesSession> {
        override val _type: KClass<RdShowUsagesSession> = RdShowUsagesSession::class
        /**
         * The getter builds a new RdId on every access, always from the same constant, so the type
         * identifier never varies between calls.
         */
        override val id: RdId get() = RdId(3370909995546063906)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): RdShowUsagesSession  {
            // The entity id is read first because write emits rdid first; it is reattached to the
            // constructed session by withId on the return line.
            val _id = RdId.read(buffer)
            val title = buffer.readString()
            val usages = RdUsageList.read(ctx, buffer)
            val targets = RdUsageTargetList.read(ctx, buffer)
            val navigateToSingleUsageImmediately = buffer.readBool()
            // Each reactive member is read with the same value marshaller the secondary
            // constructor uses for it: Bool for the optional properties, Void for the Unit signals
            // and the call's response, and String for changeScope.
            val _isSearchComplete = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _addPerformOperationAction = RdCall.read(ctx, buffer, RdAddPerformOperationActionRequest, FrameworkMarshallers.Void)
            val _showOnDiagram = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // Paired with writeNullable in write, so a null textControlId or popupWindowContext
            // round-trips as null; the polymorphic reader restores the concrete subtype, which is
            // then cast to the declared base type.
            val textControlId = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, TextControlId.Companion) as TextControlId }
            val popupWindowContext = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, RdPopupWindowContextBase.Companion) as RdPopupWindowContextBase }
            val scopeName = buffer.readNullable { buffer.readString() }
            // No range check is made, so zero or a negative cap is accepted exactly as it was
            // written.
            val maxUsages = buffer.readInt()
            val _handledOnBackend = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _runFindUsages = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _runFindUsagesSettings = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _showMoreUsages = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _changeScope = RdSignal.read(ctx, buffer, FrameworkMarshallers.String)
            val _maximalScopeProposed = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            // The arguments follow the constructor's parameter order, not the read order: own
            // fields first, then the base session's fields.
            return RdShowUsagesSession(textControlId, popupWindowContext, scopeName, maxUsages, _handledOnBackend, _runFindUsages, _runFindUsagesSettings, _showMoreUsages, _changeScope, _maximalScopeProposed, title, usages, targets, navigateToSingleUsageImmediately, _isSearchComplete, _addPerformOperationAction, _showOnDiagram).withId(_id)
        }
        
        
        /**
         * Delegates to the instance's private write, which has access to the private reactive
         * members that must be serialized.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: RdShowUsagesSession)  {
            value.write(ctx, buffer)
        }
        
        
    }
    //fields
    val handledOnBackend: IOptProperty<Boolean> get() = _handledOnBackend
    /**
     * Each signal is exposed through its interface type while the concrete RdSignal stays private
     * for write, print and deepClone.
     */
    val runFindUsages: ISignal<Unit> get() = _runFindUsages
    val runFindUsagesSettings: ISignal<Unit> get() = _runFindUsagesSettings
    val showMoreUsages: ISignal<Unit> get() = _showMoreUsages
    val changeScope: ISignal<String> get() = _changeScope
    val maximalScopeProposed: ISignal<Unit> get() = _maximalScopeProposed
    //initializer
    init {
        // This runs on every path, because the secondary constructor, read and deepClone all go
        // through the primary constructor.
        _handledOnBackend.optimizeNested = true
    }
    
    init {
        // Kotlin runs the base class initializers first, so these six entries are appended after
        // any children the base session registers; the string is the key each child is registered
        // under.
        bindableChildren.add("handledOnBackend" to _handledOnBackend)
        bindableChildren.add("runFindUsages" to _runFindUsages)
        bindableChildren.add("runFindUsagesSettings" to _runFindUsagesSettings)
        bindableChildren.add("showMoreUsages" to _showMoreUsages)
        bindableChildren.add("changeScope" to _changeScope)
        bindableChildren.add("maximalScopeProposed" to _maximalScopeProposed)
    }
    
    //secondary constructor
    constructor(
        textControlId: TextControlId?,
        popupWindowContext: RdPopupWindowContextBase?,
        scopeName: String?,
        maxUsages: Int,
        title: String,
        usages: RdUsageList,
        targets: RdUsageTargetList,
        navigateToSingleUsageImmediately: Boolean
    ) : this(
        textControlId,
        popupWindowContext,
        scopeName,
        maxUsages,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdSignal<String>(FrameworkMarshallers.String),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        title,
        usages,
        targets,
        navigateToSingleUsageImmediately,
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdCall<RdAddPerformOperationActionRequest, Unit>(RdAddPerformOperationActionRequest, FrameworkMarshallers.Void),
        RdSignal<Unit>(FrameworkMarshallers.Void)
    )
    
    // base session fields first, then this class's own fields
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Writing the id first lets read recover it before any field; moving it would misalign
        // every later field on the reading side.
        rdid.write(buffer)
        buffer.writeString(title)
        RdUsageList.write(ctx, buffer, usages)
        RdUsageTargetList.write(ctx, buffer, targets)
        buffer.writeBool(navigateToSingleUsageImmediately)
        RdOptionalProperty.write(ctx, buffer, _isSearchComplete)
        RdCall.write(ctx, buffer, _addPerformOperationAction)
        RdSignal.write(ctx, buffer, _showOnDiagram)
        // writePolymorphic records the concrete subtype, so read can rebuild a subclass of
        // TextControlId or RdPopupWindowContextBase rather than only the declared type.
        buffer.writeNullable(textControlId) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeNullable(popupWindowContext) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
        buffer.writeNullable(scopeName) { buffer.writeString(it) }
        buffer.writeInt(maxUsages)
        // From here on, the reactive members must stay in the same order as the read calls for
        // handledOnBackend through maximalScopeProposed; swapping two Void signals would still
        // parse but would bind each one to the other's identity.
        RdOptionalProperty.write(ctx, buffer, _handledOnBackend)
        RdSignal.write(ctx, buffer, _runFindUsages)
        RdSignal.write(ctx, buffer, _runFindUsagesSettings)
        RdSignal.write(ctx, buffer, _showMoreUsages)
        RdSignal.write(ctx, buffer, _changeScope)
        RdSignal.write(ctx, buffer, _maximalScopeProposed)
    }
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Printing follows the constructor's order, own fields then base fields, which differs
        // from the wire order in write.
        printer.println("RdShowUsagesSession (")
        printer.indent {
            print("textControlId = "); textControlId.print(printer); println()
            print("popupWindowContext = "); popupWindowContext.print(printer); println()
            print("scopeName = "); scopeName.print(printer); println()
            print("maxUsages = "); maxUsages.print(printer); println()
            print("handledOnBackend = "); _handledOnBackend.print(printer); println()
            print("runFindUsages = "); _runFindUsages.print(printer); println()
            print("runFindUsagesSettings = "); _runFindUsagesSettings.print(printer); println()
            print("showMoreUsages = "); _showMoreUsages.print(printer); println()
            print("changeScope = "); _changeScope.print(printer); println()
            print("maximalScopeProposed = "); _maximalScopeProposed.print(printer); println()
            print("title = "); title.print(printer); println()
            print("usages = "); usages.print(printer); println()
            print("targets = "); targets.print(printer); println()
            print("navigateToSingleUsageImmediately = "); navigateToSingleUsageImmediately.print(printer); println()
            print("isSearchComplete = "); _isSearchComplete.print(printer); println()
            print("addPerformOperationAction = "); _addPerformOperationAction.print(printer); println()
            print("showOnDiagram = "); _showOnDiagram.print(printer); println()
        }
        // The closing parenthesis is printed without a newline, so a caller printing this session
        // inside another structure controls what follows it.
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): RdShowUsagesSession   {
        // The reactive members and the usage and target lists are deep-cloned, but textControlId,
        // popupWindowContext and the strings are passed as they are. Unlike read, withId is not
        // applied, so the original's id is not carried over to the clone.
        return RdShowUsagesSession(
            textControlId,
            popupWindowContext,
            scopeName,
            maxUsages,
            _handledOnBackend.deepClonePolymorphic(),
            _runFindUsages.deepClonePolymorphic(),
            _runFindUsagesSettings.deepClonePolymorphic(),
            _showMoreUsages.deepClonePolymorphic(),
            _changeScope.deepClonePolymorphic(),
            _maximalScopeProposed.deepClonePolymorphic(),
            title,
            usages.deepClonePolymorphic(),
            targets.deepClonePolymorphic(),
            navigateToSingleUsageImmediately,
            _isSearchComplete.deepClonePolymorphic(),
            _addPerformOperationAction.deepClonePolymorphic(),
            _showOnDiagram.deepClonePolymorphic()
        )
    }
}
