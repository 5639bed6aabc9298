/*
 * Describes a tab control as a reactive model that can be sent between processes. It holds a tab
 * list, placement, style, background, selected index, empty-state content and a batch-update flag,
 * on top of the common control properties. The companion acts as the marshaller: read rebuilds an
 * instance from the buffer through the private constructor and restores its id, while write hands
 * off to the instance's private write, and the two must keep one field order. The public
 * constructor builds fresh members with default values, and deepClone copies every member into a
 * new instance.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A tab control itself.
 */
class BeTabbedControl private constructor(
    val tabsPlacement: BeDock = BeDock.TOP,
    private val _tabs: RdList<BeTab>,
    val style: BeTabbedStyle = BeTabbedStyle.HORIZONTAL,
    private val _backgroundColor: RdProperty<AbstractColor?>,
    private val _selectedIndex: RdOptionalProperty<Int>,
    private val _emptyContent: RdProperty<BeEmptyText?>,
    private val _batchUpdate: RdProperty<Boolean>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>
) : BeControl(
    _enabled,
    _controlId,
    _uniqueId,
    _dataId,
    _focusable,
    _tooltip,
    _focus,
    _visible
) {
    //companion


    companion object : IMarshaller<BeTabbedControl> {
        /**
         * Lets the serializer registry map this marshaller to the concrete class it produces.
         */
        override val _type: KClass<BeTabbedControl> = BeTabbedControl::class

        /**
         * Fixed identifier of this type on the wire; both sides must agree on it, so it must not
         * change while peers exchange the type.
         */
        override val id: RdId get() = RdId(-5630105891710550309)

        /**
         * Decodes in exactly the order write emits: the id first, then the eight inherited control
         * members, then tabsPlacement, tabs, style, backgroundColor, selectedIndex, emptyContent
         * and batchUpdate. Reading one field out of place shifts every later field.
         */
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeTabbedControl {
            val _id = RdId.read(buffer)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Enums are stored as plain values rather than reactive members, so placement and
            // style are fixed for the life of the instance.
            val tabsPlacement = buffer.readEnum<BeDock>()
            // The BeTab companion is passed as the element marshaller for each tab in the list.
            val _tabs = RdList.read(ctx, buffer, BeTab)
            val style = buffer.readEnum<BeTabbedStyle>()
            val _backgroundColor = RdProperty.read(ctx, buffer, __AbstractColorNullableSerializer)
            val _selectedIndex = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _emptyContent = RdProperty.read(ctx, buffer, __BeEmptyTextNullableSerializer)
            val _batchUpdate = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Constructor argument order differs from wire order; arguments are matched by
            // position, so the two lists must be kept in step by hand.
            val res = BeTabbedControl(
                tabsPlacement,
                _tabs,
                style,
                _backgroundColor,
                _selectedIndex,
                _emptyContent,
                _batchUpdate,
                _enabled,
                _controlId,
                _uniqueId,
                _dataId,
                _focusable,
                _tooltip,
                _focus,
                _visible
            )
            // Gives the rebuilt object the id that was read at the start of the buffer.
            res.withId(_id)
            return res
        }

        /**
         * Delegates to the instance's private write, so the field list stays next to the fields it
         * encodes.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeTabbedControl) {
            value.write(ctx, buffer)
        }

        /**
         * Shared serializers for nullable color, nullable empty text and strings. As companion
         * members they exist before the secondary constructor uses them to build default
         * properties.
         */
        private val __AbstractColorNullableSerializer = AbstractPolymorphic(AbstractColor).nullable()
        private val __BeEmptyTextNullableSerializer = BeEmptyText.nullable()
        private val __StringSerializer = FrameworkMarshallers.String
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }

    init {
        // Set in an init block so it applies to every construction path: the secondary
        // constructor, read and deepClone. The tab list and emptyContent are left unchanged.
        _backgroundColor.optimizeNested = true
        _selectedIndex.optimizeNested = true
        _batchUpdate.optimizeNested = true
    }

    init {
        // Registers the five reactive members owned by this subclass under their names; the two
        // enum fields are plain values and are not registered.
        bindableChildren.add("tabs" to _tabs)
        bindableChildren.add("backgroundColor" to _backgroundColor)
        bindableChildren.add("selectedIndex" to _selectedIndex)
        bindableChildren.add("emptyContent" to _emptyContent)
        bindableChildren.add("batchUpdate" to _batchUpdate)
    }

    /**
     * Mirror of the companion's read. Changing the order or the set of fields here requires the
     * same change there, or peers misread the buffer.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        rdid.write(buffer)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        buffer.writeEnum(tabsPlacement)
        RdList.write(ctx, buffer, _tabs)
        buffer.writeEnum(style)
        RdProperty.write(ctx, buffer, _backgroundColor)
        RdOptionalProperty.write(ctx, buffer, _selectedIndex)
        RdProperty.write(ctx, buffer, _emptyContent)
        RdProperty.write(ctx, buffer, _batchUpdate)
    }

    //fields
    val tabs: IMutableViewableList<BeTab> get() = _tabs
    /**
     * Each getter returns the private member typed as its reactive interface, so callers can read,
     * change and observe values without access to serialization.
     */
    val backgroundColor: IProperty<AbstractColor?> get() = _backgroundColor
    /**
     * Optional property: it holds no value until one is set, and the public constructor leaves it
     * in that empty starting state.
     */
    val selectedIndex: IOptProperty<Int> get() = _selectedIndex
    val emptyContent: IProperty<BeEmptyText?> get() = _emptyContent
    val batchUpdate: IProperty<Boolean> get() = _batchUpdate
    //secondary constructor
    constructor(
        tabsPlacement: BeDock = BeDock.TOP,
        style: BeTabbedStyle = BeTabbedStyle.HORIZONTAL
    ) : this(
        tabsPlacement,
        RdList(BeTab),
        style,
        RdProperty(null, __AbstractColorNullableSerializer),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdProperty(null, __BeEmptyTextNullableSerializer),
        RdProperty(false, FrameworkMarshallers.Bool),
        RdProperty(true, FrameworkMarshallers.Bool),
        RdProperty("", __StringSerializer),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Int),
        RdOptionalProperty(FrameworkMarshallers.Bool),
        RdProperty(null, __StringNullableSerializer),
        RdSignal(FrameworkMarshallers.Void),
        RdOptionalProperty(ControlVisibility.marshaller)
    )
    //pretty print
    override fun print(printer: PrettyPrinter) {
        // Prints this subclass's fields first and the inherited control fields after, an order
        // unrelated to the wire order.
        printer.println("BeTabbedControl (")
        printer.indent {
            print("tabsPlacement = "); tabsPlacement.print(printer); println()
            print("tabs = "); _tabs.print(printer); println()
            print("style = "); style.print(printer); println()
            print("backgroundColor = "); _backgroundColor.print(printer); println()
            print("selectedIndex = "); _selectedIndex.print(printer); println()
            print("emptyContent = "); _emptyContent.print(printer); println()
            print("batchUpdate = "); _batchUpdate.print(printer); println()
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
    override fun deepClone(): BeTabbedControl {
        // Enums are copied as is, and each reactive member is cloned through deepClonePolymorphic.
        // Unlike the result of read, the clone is not given an id.
        return BeTabbedControl(
            tabsPlacement,
            _tabs.deepClonePolymorphic(),
            style,
            _backgroundColor.deepClonePolymorphic(),
            _selectedIndex.deepClonePolymorphic(),
            _emptyContent.deepClonePolymorphic(),
            _batchUpdate.deepClonePolymorphic(),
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
