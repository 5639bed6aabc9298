/*
 * Describes a separator control as an orientation added to the eight common BeControl properties.
 * Callers use the public constructor, which takes only the orientation and fills the properties
 * with defaults (enabled, an empty control id, a null tooltip, the optional values unset); the
 * private constructor lets read and deepClone supply every property. The marshaller writes the
 * RdId first, then the properties in a fixed sequence, then the orientation; read consumes them in
 * that exact sequence and reattaches the id with withId. deepClone copies each property but gives
 * the copy no id.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.base.withId
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.readEnum
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * A separator line, horizontal or vertical.
 */
class BeSeparator private constructor(
    val orientation: GridOrientation,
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

    companion object : IMarshaller<BeSeparator> {
        override val _type: KClass<BeSeparator> = BeSeparator::class

        override val id: RdId get() = RdId(539600600826511311L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeSeparator {
            // The id comes first because write emits value.rdid before anything else; reading it
            // at any later point would shift every following field.
            val _id = RdId.read(buffer)
            // Each property is read with the marshaller for its value type: Bool, String, Int,
            // nullable String, Void for the focus signal and ControlVisibility.marshaller for
            // visibility.
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Orientation is last on the wire, even though it is the first constructor parameter.
            val orientation = buffer.readEnum<GridOrientation>()
            // withId gives the rebuilt separator the id read at the start, so it keeps the
            // identity it had when written.
            return BeSeparator(
                orientation,
                _enabled,
                _controlId,
                _uniqueId,
                _dataId,
                _focusable,
                _tooltip,
                _focus,
                _visible
            ).withId(_id)
        }

        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeSeparator) {
            // Mirrors read field for field; any change to this sequence must also be made in read,
            // or values land in the wrong properties.
            value.rdid.write(buffer)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdOptionalProperty.write(ctx, buffer, value._uniqueId)
            RdOptionalProperty.write(ctx, buffer, value._dataId)
            RdOptionalProperty.write(ctx, buffer, value._focusable)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            buffer.writeEnum(value.orientation)
        }

        /**
         * Shared serializers for the non-null controlId and the nullable tooltip, used both by
         * read and by the public constructor's defaults.
         */
        private val __StringSerializer = FrameworkMarshallers.String
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()
    }
    //secondary constructor
    constructor(
        orientation: GridOrientation
    ) : this(
        orientation,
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
        // The labels drop the leading underscore of the property names, and orientation is listed
        // first.
        printer.println("BeSeparator (")
        printer.indent {
            print("orientation = "); orientation.print(printer); println()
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
    override fun deepClone(): BeSeparator {
        // Orientation is passed as is; each property is cloned with deepClonePolymorphic, and
        // withId is not called, so no id is set on the copy.
        return BeSeparator(
            orientation,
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
