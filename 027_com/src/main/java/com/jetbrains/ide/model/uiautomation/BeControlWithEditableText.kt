/*
 * Abstract bindable model for a control with editable text. It combines text members with the same
 * eight control members that BeControl declares. The text members are the text and placeholder,
 * settings, optional left and right button lists, validation result and style, a handledByParent
 * flag and a revalidate signal. textSettings is read directly through BeTextSettings instead of
 * being wrapped in a property, and it is the one member not registered as a bindable child.
 * readUnknownInstance decodes all seventeen members in order and keeps the rest of the declared
 * size as raw bytes.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.list
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx

abstract class BeControlWithEditableText (
    val _text: RdProperty<String>,
    val textSettings: BeTextSettings,
    val _placeholder: RdProperty<String>,
    val _leftActions: RdOptionalProperty<List<BeAbstractButton>>,
    val _rightActions: RdOptionalProperty<List<BeAbstractButton>>,
    val _validationResult: RdOptionalProperty<ValidationResult>,
    val _validationStyle: RdOptionalProperty<ValidationStyle>,
    val _handledByParent: RdProperty<Boolean>,
    val _revalidate: RdSignal<ValidationTrigger>,
    val _enabled: RdProperty<Boolean>,
    val _controlId: RdProperty<String>,
    val _uniqueId: RdOptionalProperty<Int>,
    val _dataId: RdOptionalProperty<Int>,
    val _focusable: RdOptionalProperty<Boolean>,
    val _tooltip: RdProperty<String?>,
    val _focus: RdSignal<Unit>,
    val _visible: RdOptionalProperty<ControlVisibility>
) : RdBindableBase() {
    //companion
    
    companion object : IAbstractDeclaration<BeControlWithEditableText> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeControlWithEditableText  {
            val objectStartPosition = buffer.position
            // The text members come first, followed by the eight control members in the same order
            // BeControl reads them; both orders are fixed by the wire layout.
            val _text = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // textSettings is decoded by its own companion rather than wrapped in a property, so
            // the field is a fixed reference set at construction.
            val textSettings = BeTextSettings.read(ctx, buffer)
            // The placeholder is a non-null string read with the same marshaller as the text.
            val _placeholder = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            // Each action list uses AbstractPolymorphic over BeAbstractButton, whose declaration
            // supplies readUnknownInstance for button subtypes this side does not recognize.
            val _leftActions = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(BeAbstractButton).list())
            val _rightActions = RdOptionalProperty.read(ctx, buffer, AbstractPolymorphic(BeAbstractButton).list())
            val _validationResult = RdOptionalProperty.read(ctx, buffer, ValidationResult)
            val _validationStyle = RdOptionalProperty.read(ctx, buffer, ValidationStyle)
            val _handledByParent = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // revalidate is a signal that carries a ValidationTrigger, unlike focus further down,
            // which carries nothing.
            val _revalidate = RdSignal.read(ctx, buffer, ValidationTrigger)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // As in BeControl, the tooltip uses a nullable string marshaller, so null is allowed.
            val _tooltip = RdProperty.read(ctx, buffer, FrameworkMarshallers.String.nullable())
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility)
            // The leftover length is start + size - position: with a start of 0, a size of 200 and
            // the known members ending at 180, 20 raw bytes remain. If the members use up exactly
            // size bytes, the array is empty.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            return BeControlWithEditableText_Unknown(_text, textSettings, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes)
        }
    }
    //fields
    val text: IProperty<String> get() = _text
    /**
     * Each public view returns the backing Rd object typed as its reactive interface rather than
     * as the Rd implementation.
     */
    val placeholder: IProperty<String> get() = _placeholder
    val leftActions: IOptProperty<List<BeAbstractButton>> get() = _leftActions
    val rightActions: IOptProperty<List<BeAbstractButton>> get() = _rightActions
    val validationResult: IOptProperty<ValidationResult> get() = _validationResult
    val validationStyle: IOptProperty<ValidationStyle> get() = _validationStyle
    val handledByParent: IProperty<Boolean> get() = _handledByParent
    val revalidate: ISignal<ValidationTrigger> get() = _revalidate
    val enabled: IProperty<Boolean> get() = _enabled
    val controlId: IProperty<String> get() = _controlId
    val uniqueId: IOptProperty<Int> get() = _uniqueId
    val dataId: IOptProperty<Int> get() = _dataId
    val focusable: IOptProperty<Boolean> get() = _focusable
    val tooltip: IProperty<String?> get() = _tooltip
    val focus: ISignal<Unit> get() = _focus
    val visible: IOptProperty<ControlVisibility> get() = _visible
    //initializer
    init {
        // Sixteen members are registered here, every constructor parameter except textSettings,
        // and each string names its child within RdBindableBase.
        bindableChildren.add("text" to _text)
        bindableChildren.add("placeholder" to _placeholder)
        bindableChildren.add("leftActions" to _leftActions)
        bindableChildren.add("rightActions" to _rightActions)
        bindableChildren.add("validationResult" to _validationResult)
        bindableChildren.add("validationStyle" to _validationStyle)
        bindableChildren.add("handledByParent" to _handledByParent)
        bindableChildren.add("revalidate" to _revalidate)
        bindableChildren.add("enabled" to _enabled)
        bindableChildren.add("controlId" to _controlId)
        bindableChildren.add("uniqueId" to _uniqueId)
        bindableChildren.add("dataId" to _dataId)
        bindableChildren.add("focusable" to _focusable)
        bindableChildren.add("tooltip" to _tooltip)
        bindableChildren.add("focus" to _focus)
        bindableChildren.add("visible" to _visible)
    }
}
