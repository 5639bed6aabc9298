/*
 * Stands for an editable-text control whose concrete subtype this side cannot decode. It receives
 * the seventeen members already decoded by BeControlWithEditableText.readUnknownInstance, plus the
 * unknown RdId and the trailing raw bytes. It passes the members to the base class, which
 * registers them as bindable children. write sends them out again in the same order and appends
 * the raw bytes, so the object can be forwarded intact. deepClone hands the same member objects
 * and byte array to the new instance rather than copies.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

class BeControlWithEditableText_Unknown (
    _text: RdProperty<String>,
    textSettings: BeTextSettings,
    _placeholder: RdProperty<String>,
    _leftActions: RdOptionalProperty<List<BeAbstractButton>>,
    _rightActions: RdOptionalProperty<List<BeAbstractButton>>,
    _validationResult: RdOptionalProperty<ValidationResult>,
    _validationStyle: RdOptionalProperty<ValidationStyle>,
    _handledByParent: RdProperty<Boolean>,
    _revalidate: RdSignal<ValidationTrigger>,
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
) : BeControlWithEditableText(_text, textSettings, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeControlWithEditableText_Unknown> {
        override val _type: KClass<BeControlWithEditableText_Unknown> = BeControlWithEditableText_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeControlWithEditableText_Unknown  {
            // Only readUnknownInstance, which is given the payload size, may build this type;
            // reaching this read is treated as an error.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeControlWithEditableText_Unknown)  {
            // The write order must match the read order in
            // BeControlWithEditableText.readUnknownInstance member for member, with the text
            // members first and then the eight control members. Swapping two lines would make the
            // reader decode one member's bytes as another's.
            RdProperty.write(ctx, buffer, value._text)
            // textSettings goes through its own companion write, which pairs with
            // BeTextSettings.read on the reading side.
            BeTextSettings.write(ctx, buffer, value.textSettings)
            RdProperty.write(ctx, buffer, value._placeholder)
            RdOptionalProperty.write(ctx, buffer, value._leftActions)
            RdOptionalProperty.write(ctx, buffer, value._rightActions)
            RdOptionalProperty.write(ctx, buffer, value._validationResult)
            RdOptionalProperty.write(ctx, buffer, value._validationStyle)
            RdProperty.write(ctx, buffer, value._handledByParent)
            // Signals are written with RdSignal.write, which pairs with the RdSignal.read calls
            // for revalidate and focus.
            RdSignal.write(ctx, buffer, value._revalidate)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdOptionalProperty.write(ctx, buffer, value._uniqueId)
            RdOptionalProperty.write(ctx, buffer, value._dataId)
            RdOptionalProperty.write(ctx, buffer, value._focusable)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // The raw bytes come last, and nothing written here marks where they end; on reading,
            // their length comes from the declared size.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        // Equality requires the same runtime class and equal values for all seventeen members;
        // unknownId and unknownBytes are not compared.
        if (this === other) return true
        // The class check guarantees that the cast below succeeds.
        if (other == null || other::class != this::class) return false
        
        other as BeControlWithEditableText_Unknown
        
        // Each member is compared with its own equals, so the result depends on how each Rd object
        // defines equality.
        if (_text != other._text) return false
        if (textSettings != other.textSettings) return false
        if (_placeholder != other._placeholder) return false
        if (_leftActions != other._leftActions) return false
        if (_rightActions != other._rightActions) return false
        if (_validationResult != other._validationResult) return false
        if (_validationStyle != other._validationStyle) return false
        if (_handledByParent != other._handledByParent) return false
        if (_revalidate != other._revalidate) return false
        if (_enabled != other._enabled) return false
        if (_controlId != other._controlId) return false
        if (_uniqueId != other._uniqueId) return false
        if (_dataId != other._dataId) return false
        if (_focusable != other._focusable) return false
        if (_tooltip != other._tooltip) return false
        if (_focus != other._focus) return false
        if (_visible != other._visible) return false
        
        return true
    }
    //hash code trait
    override fun hashCode(): Int  {
        var __r = 0
        // The hash folds the seventeen member hashes from left to right with a multiplier of 31,
        // over the same members that equals compares, so equal objects hash alike. For two hashes,
        // 2 and 5, the fold gives (0*31+2)*31+5 = 67, and Int overflow wraps silently.
        __r = __r*31 + _text.hashCode()
        __r = __r*31 + textSettings.hashCode()
        __r = __r*31 + _placeholder.hashCode()
        __r = __r*31 + _leftActions.hashCode()
        __r = __r*31 + _rightActions.hashCode()
        __r = __r*31 + _validationResult.hashCode()
        __r = __r*31 + _validationStyle.hashCode()
        __r = __r*31 + _handledByParent.hashCode()
        __r = __r*31 + _revalidate.hashCode()
        __r = __r*31 + _enabled.hashCode()
        __r = __r*31 + _controlId.hashCode()
        __r = __r*31 + _uniqueId.hashCode()
        __r = __r*31 + _dataId.hashCode()
        __r = __r*31 + _focusable.hashCode()
        __r = __r*31 + _tooltip.hashCode()
        __r = __r*31 + _focus.hashCode()
        __r = __r*31 + _visible.hashCode()
        return __r
    }
    //pretty print
    override fun print(printer: PrettyPrinter)  {
        // Each member is printed as "name = value" on its own line inside an indented block, in
        // the order of the constructor.
        printer.println("BeControlWithEditableText_Unknown (")
        printer.indent {
            print("_text = "); _text.print(printer); println()
            print("textSettings = "); textSettings.print(printer); println()
            print("_placeholder = "); _placeholder.print(printer); println()
            print("_leftActions = "); _leftActions.print(printer); println()
            print("_rightActions = "); _rightActions.print(printer); println()
            print("_validationResult = "); _validationResult.print(printer); println()
            print("_validationStyle = "); _validationStyle.print(printer); println()
            print("_handledByParent = "); _handledByParent.print(printer); println()
            print("_revalidate = "); _revalidate.print(printer); println()
            print("_enabled = "); _enabled.print(printer); println()
            print("_controlId = "); _controlId.print(printer); println()
            print("_uniqueId = "); _uniqueId.print(printer); println()
            print("_dataId = "); _dataId.print(printer); println()
            print("_focusable = "); _focusable.print(printer); println()
            print("_tooltip = "); _tooltip.print(printer); println()
            print("_focus = "); _focus.print(printer); println()
            print("_visible = "); _visible.print(printer); println()
        }
        printer.print(")")
    }
    //deepClone
    override fun deepClone(): BeControlWithEditableText_Unknown = BeControlWithEditableText_Unknown(_text, textSettings, _placeholder, _leftActions, _rightActions, _validationResult, _validationStyle, _handledByParent, _revalidate, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes)
    
    /**
     * Builds a single-line PrettyPrinter, lets print fill it and returns its text.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
