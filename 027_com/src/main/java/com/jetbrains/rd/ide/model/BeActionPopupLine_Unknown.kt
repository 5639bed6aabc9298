/*
 * Represents a popup action line whose concrete type id is not known locally, so it can keep and
 * re-send data it could not interpret. It reuses every field of BeActionPopupLine and adds the
 * unknown type id and the unread trailing bytes. The companion marshaller only writes. Writing
 * goes through the instance's private write, which emits the known fields in a fixed order and
 * then appends the raw bytes unchanged. Reading through the marshaller is refused, and deepClone
 * and print walk the same field list.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.base.deepClonePolymorphic
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The primary constructor takes already-built reactive members and forwards them to the base
 * class. The private secondary constructor instead creates fresh members with defaults: nextStep
 * null, isSelected and isExpanded false, enabled true, controlId empty, tooltip null, and every
 * optional property unset. unknownId satisfies IUnknownInstance, and unknownBytes holds the
 * payload that is written back verbatim.
 */
class BeActionPopupLine_Unknown (
    action: ActionRegistrationModel,
    hasSubstep: Boolean,
    _nextStep: RdProperty<StepPopupContent?>,
    _mnemonicString: RdOptionalProperty<String>,
    _isSelected: RdProperty<Boolean>,
    columnElements: List<BeControl>,
    _isExpanded: RdProperty<Boolean>,
    _children: RdList<BeTreeGridLine>,
    _signal: RdSignal<Unit>,
    _enabled: RdProperty<Boolean>,
    _controlId: RdProperty<String>,
    _uniqueId: RdOptionalProperty<Int>,
    _dataId: RdOptionalProperty<Int>,
    _focusable: RdOptionalProperty<Boolean>,
    _tooltip: RdProperty<String?>,
    _focus: RdSignal<Unit>,
    _visible: RdOptionalProperty<ControlVisibility>,
    override val unknownId: RdId,
    val unknownBytes: ByteArray
) : BeActionPopupLine(action, hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible), IUnknownInstance {
    //constructor
    private constructor(
        action: ActionRegistrationModel,
        hasSubstep: Boolean,
        columnElements: List<BeControl>,
        unknownId: RdId,
        unknownBytes: ByteArray
    ) : this(
        action,
        hasSubstep,
        RdProperty<StepPopupContent?>(null, stepPopupContentNullableSerializer),
        RdOptionalProperty<String>(stringSerializer),
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        columnElements,
        RdProperty<Boolean>(false, FrameworkMarshallers.Bool),
        RdList<BeTreeGridLine>(AbstractPolymorphic(BeTreeGridLine)),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdProperty<Boolean>(true, FrameworkMarshallers.Bool),
        RdProperty<String>("", stringSerializer),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Int>(FrameworkMarshallers.Int),
        RdOptionalProperty<Boolean>(FrameworkMarshallers.Bool),
        RdProperty<String?>(null, stringNullableSerializer),
        RdSignal<Unit>(FrameworkMarshallers.Void),
        RdOptionalProperty<ControlVisibility>(ControlVisibility.marshaller),
        unknownId,
        unknownBytes
    )

    //deepClone
    override fun deepClone(): BeActionPopupLine_Unknown {
        // Each reactive member and the column list are cloned with deepClonePolymorphic, while
        // action, hasSubstep and unknownId are passed as they are. unknownBytes is handed over as
        // the same array reference, so the clone and the original share it.
        return BeActionPopupLine_Unknown(
            action,
            hasSubstep,
            _nextStep.deepClonePolymorphic(),
            _mnemonicString.deepClonePolymorphic(),
            _isSelected.deepClonePolymorphic(),
            columnElements.deepClonePolymorphic(),
            _isExpanded.deepClonePolymorphic(),
            _children.deepClonePolymorphic(),
            _signal.deepClonePolymorphic(),
            _enabled.deepClonePolymorphic(),
            _controlId.deepClonePolymorphic(),
            _uniqueId.deepClonePolymorphic(),
            _dataId.deepClonePolymorphic(),
            _focusable.deepClonePolymorphic(),
            _tooltip.deepClonePolymorphic(),
            _focus.deepClonePolymorphic(),
            _visible.deepClonePolymorphic(),
            unknownId,
            unknownBytes
        )
    }

    //marshaller
    companion object : IMarshaller<BeActionPopupLine_Unknown> {
        override val _type: KClass<BeActionPopupLine_Unknown> = BeActionPopupLine_Unknown::class

        /**
         * The getter builds the same fixed RdId from a constant on every access.
         */
        override val id: RdId get() = RdId(-6562196223738316417L)

        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeActionPopupLine_Unknown {
            // Reading through this marshaller always throws NotImplementedError, so instances must
            // be created some other way.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }

        /**
         * Delegates to the instance's private write, so the field layout is defined in only one
         * place.
         */
        @Suppress("UNCHECKED_CAST")
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeActionPopupLine_Unknown) {
            value.write(ctx, buffer)
        }

        /**
         * These serializers back the default members made by the secondary constructor: nullable
         * polymorphic step content, plain strings, and nullable strings.
         */
        private val stepPopupContentNullableSerializer = nullable(AbstractPolymorphic(StepPopupContent))

        private val stringSerializer = FrameworkMarshallers.String

        private val stringNullableSerializer = nullable(FrameworkMarshallers.String)
    }
    /**
     * Fields are written in a fixed order that any reader of this stream depends on. Swapping two
     * lines would shift every later field and misalign the data.
     */
    private fun write(ctx: SerializationCtx, buffer: AbstractBuffer) {
        // The object's rdid goes first, before any field data.
        rdid.write(buffer)
        ctx.serializers.writePolymorphic(ctx, buffer, action)
        buffer.writeBool(hasSubstep)
        RdProperty.write(ctx, buffer, _nextStep)
        RdOptionalProperty.write(ctx, buffer, _mnemonicString)
        RdProperty.write(ctx, buffer, _isSelected)
        // The list is written as an Int count followed by each element written polymorphically.
        // For example, two controls give the count 2 and then two entries, while an empty list
        // writes only 0.
        buffer.writeInt(columnElements.size); for (v in columnElements) ctx.serializers.writePolymorphic(ctx, buffer, v)
        RdProperty.write(ctx, buffer, _isExpanded)
        RdList.write(ctx, buffer, _children)
        RdSignal.write(ctx, buffer, _signal)
        RdProperty.write(ctx, buffer, _enabled)
        RdProperty.write(ctx, buffer, _controlId)
        RdOptionalProperty.write(ctx, buffer, _uniqueId)
        RdOptionalProperty.write(ctx, buffer, _dataId)
        RdOptionalProperty.write(ctx, buffer, _focusable)
        RdProperty.write(ctx, buffer, _tooltip)
        RdSignal.write(ctx, buffer, _focus)
        RdOptionalProperty.write(ctx, buffer, _visible)
        // The uninterpreted bytes are appended raw, with no length prefix written here, so they
        // have to stay last.
        buffer.writeByteArrayRaw(unknownBytes)
    }
    //toString
    override fun print(printer: PrettyPrinter) {
        // Prints the known fields in the same order as write, with names lacking the leading
        // underscore. unknownId and unknownBytes are left out of the output.
        printer.println("BeActionPopupLine_Unknown (")
        printer.indent {
            print("action = "); action.print(printer); println()
            print("hasSubstep = "); hasSubstep.print(printer); println()
            print("nextStep = "); _nextStep.print(printer); println()
            print("mnemonicString = "); _mnemonicString.print(printer); println()
            print("isSelected = "); _isSelected.print(printer); println()
            print("columnElements = "); columnElements.print(printer); println()
            print("isExpanded = "); _isExpanded.print(printer); println()
            print("children = "); _children.print(printer); println()
            print("signal = "); _signal.print(printer); println()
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
}
