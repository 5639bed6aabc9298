/*
 * A reactive, serializable model of a toolbar combo button. It extends BeControl with nullable
 * text, left and right icon lists, and an action signal that carries a rectangle. The companion
 * reads instances from a buffer, and the private instance write stores the object id, then the
 * eight BeControl members, then its own four. readUnknownInstance builds
 * BeToolbarComboButton_Unknown and keeps any trailing bytes it cannot interpret. The own members
 * are registered as named bindable children, and print and deepClone cover all twelve members.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.ISerializer
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.UniversalMarshaller
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.string.PrettyPrinter
import kotlin.reflect.KClass

/**
 * Four own members plus eight passed to BeControl. The primary constructor is protected, so
 * outside code uses the no-argument constructor. It starts with null text, empty icon lists,
 * enabled true, an empty controlId, a null tooltip and unset optional values.
 */
open class BeToolbarComboButton protected constructor (
    protected val _text: com.jetbrains.rd.framework.impl.RdProperty<String?>,
    protected val _leftIcons: com.jetbrains.rd.framework.impl.RdList<com.jetbrains.rd.ide.model.IconModel>,
    protected val _rightIcons: com.jetbrains.rd.framework.impl.RdList<com.jetbrains.rd.ide.model.IconModel>,
    protected val _doAction: com.jetbrains.rd.framework.impl.RdSignal<com.jetbrains.rd.ide.model.RectangleModel>,
    _enabled: com.jetbrains.rd.framework.impl.RdProperty<Boolean>,
    _controlId: com.jetbrains.rd.framework.impl.RdProperty<String>,
    _uniqueId: com.jetbrains.rd.framework.impl.RdOptionalProperty<Int>,
    _dataId: com.jetbrains.rd.framework.impl.RdOptionalProperty<Int>,
    _focusable: com.jetbrains.rd.framework.impl.RdOptionalProperty<Boolean>,
    _tooltip: com.jetbrains.rd.framework.impl.RdProperty<String?>,
    _focus: com.jetbrains.rd.framework.impl.RdSignal<Unit>,
    _visible: com.jetbrains.rd.framework.impl.RdOptionalProperty<com.jetbrains.ide.model.uiautomation.ControlVisibility>
) : BeControl(_enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible) {
    //companion
    
    companion object : IMarshaller<BeToolbarComboButton>, IAbstractDeclaration<BeToolbarComboButton> {
        /**
         * Concrete class reported for this polymorphic declaration.
         */
        override val _type: KClass<BeToolbarComboButton> = BeToolbarComboButton::class
        /**
         * Fixed identifier for this type, rebuilt on each access; both ends must agree on it for
         * the type to be matched when reading.
         */
        override val id: RdId get() = RdId(698985614098161211L)
        
        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolbarComboButton  {
            // Order mirrors the instance write: object id, then the eight BeControl members, then
            // text, both icon lists and doAction. Changing either side alone shifts every later
            // field.
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            // Focus is a signal with no payload, so it uses the Void marshaller.
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            val _text = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            // Icons are read polymorphically, so each element may be any IconModel subtype the
            // serializer knows.
            val _leftIcons = RdList.read(ctx, buffer, AbstractPolymorphic(IconModel))
            val _rightIcons = RdList.read(ctx, buffer, AbstractPolymorphic(IconModel))
            val _doAction = RdSignal.read(ctx, buffer, RectangleModel)
            // withId attaches the id read at the start of the object before the instance is
            // returned.
            return BeToolbarComboButton(_text, _leftIcons, _rightIcons, _doAction, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible).withId(_id) as BeToolbarComboButton
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolbarComboButton)  {
            // Delegates to the private instance write so the wire order is defined in one place.
            value.write(ctx, buffer)
        }
        
        /**
         * Used when the incoming type id is not known here. size is the object's byte length from
         * its start, so the known members are parsed and whatever follows them is kept raw.
         */
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeToolbarComboButton  {
            val objectStartPosition = buffer.position
            val _id = RdId.read(buffer)
            val _text = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _leftIcons = RdList.read(ctx, buffer, AbstractPolymorphic(IconModel))
            val _rightIcons = RdList.read(ctx, buffer, AbstractPolymorphic(IconModel))
            val _doAction = RdSignal.read(ctx, buffer, RectangleModel)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // The remaining length is start plus size minus the current position. For an object
            // starting at 100 with size 60 and parsing ending at 140, 20 bytes are copied.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position)
            buffer.readByteArrayRaw(unknownBytes)
            // The unknown id and raw bytes are carried by the _Unknown subclass together with the
            // parsed members.
            return BeToolbarComboButton_Unknown(_text, _leftIcons, _rightIcons, _doAction, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes).withId(_id) as BeToolbarComboButton
        }
        
        
        /**
         * These serializers serve read, readUnknownInstance and the no-argument constructor's
         * defaults.
         */
        private val __StringNullableSerializer: ISerializer<String?> = FrameworkMarshallers.String.nullable()
        private val __StringSerializer: UniversalMarshaller<String> = FrameworkMarshallers.String
    }
    //fields
    val text: IProperty<String?> get() = _text
    /**
     * Public views expose read/write access without exposing the concrete Rd types.
     */
    val leftIcons: IMutableViewableList<com.jetbrains.rd.ide.model.IconModel> get() = _leftIcons
    val rightIcons: IMutableViewableList<com.jetbrains.rd.ide.model.IconModel> get() = _rightIcons
    /**
     * Fires with a RectangleModel chosen by whoever sends the action.
     */
    val doAction: ISignal<com.jetbrains.rd.ide.model.RectangleModel> get() = _doAction
    //initializer
    init {
        // The flag is set on text and both icon lists, but not on the doAction signal.
        _text.optimizeNested = true
        _leftIcons.optimizeNested = true
        _rightIcons.optimizeNested = true
    }
    
    init {
        // These names are added after BeControl's own children, because the superclass initializer
        // runs before this block.
        bindableChildren.add("text" to _text)
        bindableChildren.add("leftIcons" to _leftIcons)
        bindableChildren.add("rightIcons" to _rightIcons)
        bindableChildren.add("doAction" to _doAction)
    }
    
    //secondary constructor
    constructor() : this(
        RdProperty<String?>(null, __StringNullableSerializer),
        RdList<com.jetbrains.rd.ide.model.IconModel>(AbstractPolymorphic(IconModel)),
        RdList<com.jetbrains.rd.ide.model.IconModel>(AbstractPolymorphic(IconModel)),
        RdSignal<com.jetbrains.rd.ide.model.RectangleModel>(RectangleModel),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )
    //serialization: base control fields first, then own fields
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // The id goes first so that read can restore it with withId before reading any member.
        rdid.write(buffer)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        // Own members follow the base ones, and the companion's read expects exactly this order.
        RdProperty.write(ctx, buffer, _text)
        RdList.write(ctx, buffer, _leftIcons)
        RdList.write(ctx, buffer, _rightIcons)
        RdSignal.write(ctx, buffer, _doAction)
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Own members are printed before the base control members, which is the reverse of the
        // wire order.
        printer.println("BeToolbarComboButton (")
        printer.indent {
            print("text = "); _text.print(printer); println()
            print("leftIcons = "); _leftIcons.print(printer); println()
            print("rightIcons = "); _rightIcons.print(printer); println()
            print("doAction = "); _doAction.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("uniqueId = "); _uniqueId.print(printer); println()
            print("dataId = "); _dataId.print(printer); println()
            print("focusable = "); _focusable.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeToolbarComboButton   {
        // Each of the twelve members is cloned polymorphically. withId is not called, so the copy
        // does not take this object's id.
        return BeToolbarComboButton(
            _text.deepClonePolymorphic(),
            _leftIcons.deepClonePolymorphic(),
            _rightIcons.deepClonePolymorphic(),
            _doAction.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _uniqueId.deepClonePolymorphic(),
            _dataId.deepClonePolymorphic(),
            _focusable.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic()
        )
    }
}
