/*
 * Describes one side of a diff view as a UI control that can be sent between processes: the
 * companion marshaller rebuilds it from a buffer, and the private instance writer emits it.
 * Reading and writing must walk the fields in the same order: the object id, then the eight
 * properties inherited from BeControl, then content, editorId, group, side and metadata. The init
 * block registers content as a bindable child. deepClone copies the reactive state and shares the
 * plain values, and print renders every field for debugging.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.ControlVisibility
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
import com.jetbrains.rd.framework.readNullable
import com.jetbrains.rd.framework.writeEnum
import com.jetbrains.rd.framework.writeNullable
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor is private, so instances come only from the public five-argument
 * constructor, which builds fresh default properties, or from the marshaller, which supplies
 * properties already read from a buffer.
 */
@Suppress("EXPERIMENTAL_API_USAGE")
class BeOneSideDiffViewer private constructor(
    val content: BeControl,
    val editorId: TextControlId,
    val group: ActionRegistrationModel?,
    val side: DiffSide,
    val metadata: DiffExtensionData?,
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

    companion object : IMarshaller<BeOneSideDiffViewer> {
        override val _type: KClass<BeOneSideDiffViewer> = BeOneSideDiffViewer::class
        /**
         * The getter builds an RdId from the same fixed number on every access, so this marshaller
         * always reports one stable type id.
         */
        override val id: RdId get() = RdId(1745890696460267038)

        @Suppress("UNCHECKED_CAST")
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeOneSideDiffViewer  {
            // The id comes first because the private write method emits rdid before anything else.
            val id = RdId.read(buffer)
            val enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val controlId = RdProperty.read(ctx, buffer, __StringSerializer)
            val uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val tooltip = RdProperty.read(ctx, buffer, __StringNullableSerializer)
            val focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility.marshaller)
            // Content and editorId are read polymorphically, so the buffer carries their concrete
            // type, and the cast restores the declared type.
            val content = ctx.serializers.readPolymorphic(ctx, buffer, BeControl) as BeControl
            val editorId = ctx.serializers.readPolymorphic(ctx, buffer, TextControlId) as TextControlId
            // Group and metadata may be null, so each is wrapped in a nullable marker that the
            // matching writeNullable calls produce.
            val group = buffer.readNullable { ctx.serializers.readPolymorphic(ctx, buffer, ActionRegistrationModel) as ActionRegistrationModel }
            val side = buffer.readEnum<DiffSide>()
            val metadata = buffer.readNullable { DiffExtensionData.read(ctx, buffer) }
            // withId attaches the id read at the start, so the rebuilt object keeps the identity
            // that was written.
            return BeOneSideDiffViewer(
                content,
                editorId,
                group,
                side,
                metadata,
                enabled,
                controlId,
                uniqueId,
                dataId,
                focusable,
                tooltip,
                focus,
                visible
            ).withId(id)
        }


        /**
         * Delegates to the private instance method, so the field order is kept in one place next
         * to the fields themselves.
         */
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeOneSideDiffViewer)  {
            value.write(ctx, buffer)
        }

        /**
         * These serializers are shared by read and the secondary constructor, so a controlId or
         * tooltip written by one side decodes with the same marshaller on the other; the nullable
         * variant allows a null tooltip.
         */
        private val __StringSerializer = FrameworkMarshallers.String
        private val __StringNullableSerializer = FrameworkMarshallers.String.nullable()

    }

    //initializer
    init {
    // Only content is added as a bindable child, so it is the one nested field that is bound along
    // with this control.
    bindableChildren.add("content" to content)
    }

    //secondary constructor
    constructor(
        content: BeControl,
        editorId: TextControlId,
        group: ActionRegistrationModel?,
        side: DiffSide,
        metadata: DiffExtensionData?
    ) : this(
        content,
        editorId,
        group,
        side,
        metadata,
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", __StringSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, __StringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller)
    )

    // Inherited properties first, then the own fields in declaration order
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer)  {
        // Any change to the order or number of writes here must be mirrored in the companion read,
        // or every later field will be decoded from the wrong bytes.
        rdid.write(buffer)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        ctx.serializers.writePolymorphic(ctx, buffer, content)
        ctx.serializers.writePolymorphic(ctx, buffer, editorId)
        // The lambda runs only when group is non-null; otherwise only the null marker is written.
        buffer.writeNullable(group) {ctx.serializers.writePolymorphic(ctx, buffer, it)}
        buffer.writeEnum(side)
        buffer.writeNullable(metadata) {DiffExtensionData.write(ctx, buffer, it)}
    }

    //deepClone
    override fun deepClone(): BeOneSideDiffViewer   {
    // Content is a nested control with its own reactive state, so it is cloned polymorphically
    // rather than shared.
    val _content = content.deepClonePolymorphic()
    // editorId, group, side and metadata are reused as the same references in the clone, not
    // copied.
    val _editorId = editorId
    val _group = group
    val _side = side
    val _metadata = metadata
    // The clone is built without withId, so it does not take this object's id here; each inherited
    // property is deep-cloned into a new instance.
    return BeOneSideDiffViewer(
    _content,
     _editorId,
     _group,
     _side,
     _metadata,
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

    override fun print(printer: PrettyPrinter)   {
        printer.println("BeOneSideDiffViewer (")
        printer.indent {
            print("content = "); content.print(printer); println()
            print("editorId = "); editorId.print(printer); println()
            // Group and metadata are nullable and are printed through the same print call as the
            // non-null fields.
            print("group = "); group.print(printer); println()
            print("side = "); side.print(printer); println()
            print("metadata = "); metadata.print(printer); println()
            print("enabled = "); _enabled.print(printer); println()
            print("controlId = "); _controlId.print(printer); println()
            print("uniqueId = "); _uniqueId.print(printer); println()
            print("dataId = "); _dataId.print(printer); println()
            print("focusable = "); _focusable.print(printer); println()
            print("tooltip = "); _tooltip.print(printer); println()
            print("focus = "); _focus.print(printer); println()
            print("visible = "); _visible.print(printer); println()
        }
        // The closing parenthesis is printed after the indent block ends, so it lines up with the
        // opening line.
        printer.print(")")
    }
    
}
