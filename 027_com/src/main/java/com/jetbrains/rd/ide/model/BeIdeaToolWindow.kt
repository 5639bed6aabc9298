/*
 * Describes one IDE tool window for the rd protocol: a nested BeToolWindow plus nine optional
 * reactive properties, namely four lists of backend actions, four flags and an access level. The
 * companion marshaller reads and writes the object field by field in one fixed order. Both init
 * blocks run for every instance, whichever constructor built it. Every property and the tool
 * window are registered as bindable children, so they bind together with this object. Pretty
 * printing and deep cloning walk the same ten members in that same order.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeBackendIdeAction
import com.jetbrains.ide.model.uiautomation.BeToolWindow
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * The private constructor takes properties that are already built. The read and deepClone paths
 * use it to pass in properties that already hold state. New instances go through the public
 * secondary constructor instead.
 */
class BeIdeaToolWindow private constructor(
    val toolWindow: BeToolWindow,
    private val _headerToolbar: RdOptionalProperty<List<BeBackendIdeAction>>,
    private val _headerToolbarWest: RdOptionalProperty<List<BeBackendIdeAction>>,
    private val _titleActions: RdOptionalProperty<List<BeBackendIdeAction>>,
    private val _additionalGearActions: RdOptionalProperty<List<BeBackendIdeAction>>,
    private val _available: RdOptionalProperty<Boolean>,
    private val _accessLevel: RdOptionalProperty<RdToolWindowAccessLevel>,
    private val _isSharedAccess: RdOptionalProperty<Boolean>,
    private val _isShowStripeButton: RdOptionalProperty<Boolean>,
    private val _isVisibleOnLargeStripe: RdOptionalProperty<Boolean>
) : RdBindableBase() {
    //companion
    
    companion object : IMarshaller<BeIdeaToolWindow> {
        /**
         * This is the fixed identifier that this marshaller reports for the BeIdeaToolWindow type.
         */
        override val id: RdId get() = RdId(2033521123323025237L)
        
        @Suppress("LocalVariableName")
        private val __BeBackendIdeActionListSerializer = BeBackendIdeAction.list()
        
        override val _type: KClass<BeIdeaToolWindow> = BeIdeaToolWindow::class
        
        /**
         * The read order must mirror the order in write exactly: first the RdId, then the tool
         * window, then the four action lists, then available, accessLevel and the three remaining
         * flags. If either side is reordered, every later field would be decoded with the wrong
         * marshaller.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeIdeaToolWindow  {
            val _id = RdId.read(buffer)
            val toolWindow = BeToolWindow.read(ctx, buffer)
            val _headerToolbar = RdOptionalProperty.read(ctx, buffer, __BeBackendIdeActionListSerializer)
            val _headerToolbarWest = RdOptionalProperty.read(ctx, buffer, __BeBackendIdeActionListSerializer)
            val _titleActions = RdOptionalProperty.read(ctx, buffer, __BeBackendIdeActionListSerializer)
            val _additionalGearActions = RdOptionalProperty.read(ctx, buffer, __BeBackendIdeActionListSerializer)
            val _available = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _accessLevel = RdOptionalProperty.read(ctx, buffer, RdToolWindowAccessLevel.marshaller)
            val _isSharedAccess = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isShowStripeButton = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _isVisibleOnLargeStripe = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The id read at the start of the buffer is attached to the new instance. withId hands
            // back the base type, so the result is cast back to BeIdeaToolWindow.
            return BeIdeaToolWindow(toolWindow, _headerToolbar, _headerToolbarWest, _titleActions, _additionalGearActions, _available, _accessLevel, _isSharedAccess, _isShowStripeButton, _isVisibleOnLargeStripe).withId(_id) as BeIdeaToolWindow
        }
        
        /**
         * The object's own rdid goes first, so that read can restore it before decoding the
         * members.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeIdeaToolWindow)  {
            value.rdid.write(buffer)
            BeToolWindow.write(ctx, buffer, value.toolWindow)
            RdOptionalProperty.write(ctx, buffer, value._headerToolbar)
            RdOptionalProperty.write(ctx, buffer, value._headerToolbarWest)
            RdOptionalProperty.write(ctx, buffer, value._titleActions)
            RdOptionalProperty.write(ctx, buffer, value._additionalGearActions)
            RdOptionalProperty.write(ctx, buffer, value._available)
            RdOptionalProperty.write(ctx, buffer, value._accessLevel)
            RdOptionalProperty.write(ctx, buffer, value._isSharedAccess)
            RdOptionalProperty.write(ctx, buffer, value._isShowStripeButton)
            RdOptionalProperty.write(ctx, buffer, value._isVisibleOnLargeStripe)
        }
        
        
    }
    
    
    //fields
    val headerToolbar: IOptProperty<List<BeBackendIdeAction>> get() = _headerToolbar
    /**
     * Each accessor exposes its backing property only as IOptProperty, which keeps the concrete
     * RdOptionalProperty type out of the public API.
     */
    val headerToolbarWest: IOptProperty<List<BeBackendIdeAction>> get() = _headerToolbarWest
    val titleActions: IOptProperty<List<BeBackendIdeAction>> get() = _titleActions
    val additionalGearActions: IOptProperty<List<BeBackendIdeAction>> get() = _additionalGearActions
    val available: IOptProperty<Boolean> get() = _available
    val accessLevel: IOptProperty<RdToolWindowAccessLevel> get() = _accessLevel
    val isSharedAccess: IOptProperty<Boolean> get() = _isSharedAccess
    val isShowStripeButton: IOptProperty<Boolean> get() = _isShowStripeButton
    val isVisibleOnLargeStripe: IOptProperty<Boolean> get() = _isVisibleOnLargeStripe
    //initializer
    init {
        // The optimizeNested flag is set only on the five properties that use the Bool or
        // access-level marshallers. The four action-list properties are left unchanged.
        _available.optimizeNested = true
        _accessLevel.optimizeNested = true
        _isSharedAccess.optimizeNested = true
        _isShowStripeButton.optimizeNested = true
        _isVisibleOnLargeStripe.optimizeNested = true
    }
    
    init {
        // Each child is added under the string name given here, in declaration order. The tool
        // window is registered alongside the properties, so it is bound as part of this object
        // rather than on its own.
        bindableChildren.add("toolWindow" to toolWindow)
        bindableChildren.add("headerToolbar" to _headerToolbar)
        bindableChildren.add("headerToolbarWest" to _headerToolbarWest)
        bindableChildren.add("titleActions" to _titleActions)
        bindableChildren.add("additionalGearActions" to _additionalGearActions)
        bindableChildren.add("available" to _available)
        bindableChildren.add("accessLevel" to _accessLevel)
        bindableChildren.add("isSharedAccess" to _isSharedAccess)
        bindableChildren.add("isShowStripeButton" to _isShowStripeButton)
        bindableChildren.add("isVisibleOnLargeStripe" to _isVisibleOnLargeStripe)
    }
    
    //secondary constructor
    constructor(
        toolWindow: BeToolWindow
    ) : this(
        toolWindow,
        RdOptionalProperty<List<BeBackendIdeAction>>(__BeBackendIdeActionListSerializer),
        RdOptionalProperty<List<BeBackendIdeAction>>(__BeBackendIdeActionListSerializer),
        RdOptionalProperty<List<BeBackendIdeAction>>(__BeBackendIdeActionListSerializer),
        RdOptionalProperty<List<BeBackendIdeAction>>(__BeBackendIdeActionListSerializer),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<RdToolWindowAccessLevel>(RdToolWindowAccessLevel.marshaller),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool)
    )
    
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // The output looks like "BeIdeaToolWindow (", then one indented line per member such as
        // "available = …", then a closing ")". No newline follows the closing parenthesis, so the
        // caller controls the line ending.
        printer.println("BeIdeaToolWindow (")
        printer.indent {
            print("toolWindow = "); toolWindow.print(printer); println()
            print("headerToolbar = "); _headerToolbar.print(printer); println()
            print("headerToolbarWest = "); _headerToolbarWest.print(printer); println()
            print("titleActions = "); _titleActions.print(printer); println()
            print("additionalGearActions = "); _additionalGearActions.print(printer); println()
            print("available = "); _available.print(printer); println()
            print("accessLevel = "); _accessLevel.print(printer); println()
            print("isSharedAccess = "); _isSharedAccess.print(printer); println()
            print("isShowStripeButton = "); _isShowStripeButton.print(printer); println()
            print("isVisibleOnLargeStripe = "); _isVisibleOnLargeStripe.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeIdeaToolWindow   {
        // The tool window and each of the nine properties are deep-cloned and passed to the
        // private constructor. The result is built without withId, so it does not carry this
        // object's rdid. Because both init blocks run again on the clone, it gets its own
        // optimizeNested settings and its own child registrations.
        return BeIdeaToolWindow(
            toolWindow.deepClonePolymorphic(),
            _headerToolbar.deepClonePolymorphic(),
            _headerToolbarWest.deepClonePolymorphic(),
            _titleActions.deepClonePolymorphic(),
            _additionalGearActions.deepClonePolymorphic(),
            _available.deepClonePolymorphic(),
            _accessLevel.deepClonePolymorphic(),
            _isSharedAccess.deepClonePolymorphic(),
            _isShowStripeButton.deepClonePolymorphic(),
            _isVisibleOnLargeStripe.deepClonePolymorphic()
        )
    }
}
