/*
 * Carries a BeToolbarComboButton together with an unknownId and unknownBytes, as an
 * IUnknownInstance. The companion marshaller writes the twelve known parts in a fixed order and
 * then appends the stored bytes, but it cannot read. Equality, hashing and printing cover only the
 * twelve known parts, in that same order.
 */
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.RectangleModel
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass

/**
 * The twelve leading parameters go straight to BeToolbarComboButton. unknownId fulfils
 * IUnknownInstance, and unknownBytes holds the trailing payload that write appends after the known
 * parts.
 */
class BeToolbarComboButton_Unknown (
    _text: RdProperty<String?>,
    _leftIcons: RdList<IconModel>,
    _rightIcons: RdList<IconModel>,
    _doAction: RdSignal<RectangleModel>,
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
) : BeToolbarComboButton(_text, _leftIcons, _rightIcons, _doAction, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeToolbarComboButton_Unknown> {
        override val _type: KClass<BeToolbarComboButton_Unknown> = BeToolbarComboButton_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeToolbarComboButton_Unknown  {
            // Always throws NotImplementedError, so this marshaller can never produce an instance;
            // an instance has to be made through the constructor.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeToolbarComboButton_Unknown)  {
            // Writes the parts in constructor order: text, both icon lists, doAction, enabled,
            // controlId, uniqueId, dataId, focusable, tooltip, focus, visible. Whatever reads this
            // stream has to take them in this same sequence.
            RdProperty.write(ctx, buffer, value._text)
            RdList.write(ctx, buffer, value._leftIcons)
            RdList.write(ctx, buffer, value._rightIcons)
            RdSignal.write(ctx, buffer, value._doAction)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdOptionalProperty.write(ctx, buffer, value._uniqueId)
            RdOptionalProperty.write(ctx, buffer, value._dataId)
            RdOptionalProperty.write(ctx, buffer, value._focusable)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // Appends unknownBytes raw after the last known part, with no length before them; an
            // empty array adds nothing.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        // Compares exact runtime classes, so an instance of any other BeToolbarComboButton
        // subclass with identical parts is never equal to this one.
        if (other == null || other::class != this::class) return false
        
        other as BeToolbarComboButton_Unknown
        
        // Checks the twelve parts in constructor order and stops at the first mismatch. unknownId
        // and unknownBytes are never compared, so two instances that differ only there are equal.
        if (_text != other._text) return false
        if (_leftIcons != other._leftIcons) return false
        if (_rightIcons != other._rightIcons) return false
        if (_doAction != other._doAction) return false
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
        // Folds each part's hash as r*31 + h, in the same order as equals. For example, part
        // hashes 1 then 2 give (0*31+1)*31+2 = 33, and Int overflow simply wraps. unknownId and
        // unknownBytes are left out, which keeps the hash consistent with equals.
        __r = __r*31 + _text.hashCode()
        __r = __r*31 + _leftIcons.hashCode()
        __r = __r*31 + _rightIcons.hashCode()
        __r = __r*31 + _doAction.hashCode()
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
        // Prints one labelled line per known part inside an indented block and closes with ")".
        // unknownId and unknownBytes never appear in the output.
        printer.println("BeToolbarComboButton_Unknown (")
        printer.indent {
            print("_text = "); _text.print(printer); println()
            print("_leftIcons = "); _leftIcons.print(printer); println()
            print("_rightIcons = "); _rightIcons.print(printer); println()
            print("_doAction = "); _doAction.print(printer); println()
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
    override fun deepClone(): BeToolbarComboButton_Unknown = BeToolbarComboButton_Unknown(_text, _leftIcons, _rightIcons, _doAction, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes)
    
    /**
     * Runs print through a single-line printer, so toString gives the same layout collapsed onto
     * one line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
