/*
 * Concrete BeListPopupLine for a line whose subtype is known only by unknownId. It keeps every
 * decoded member that BeListPopupLine.readUnknownInstance read, plus the bytes that came after
 * them. write emits hasSubstep, the fourteen reactive members and columnElements in exactly the
 * read order and then appends unknownBytes, so the body keeps that layout. The companion's read
 * always throws, so instances come only from that reader or from deepClone. equals, hashCode and
 * print go through the sixteen members in declaration order and leave out unknownId and
 * unknownBytes.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.framework.IMarshaller
import com.jetbrains.rd.framework.IUnknownInstance
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.writeBool
import com.jetbrains.rd.framework.writeList
import com.jetbrains.rd.util.string.PrettyPrinter
import com.jetbrains.rd.util.string.print
import kotlin.reflect.KClass
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility

/**
 * Takes the sixteen values positionally and hands them unchanged to BeListPopupLine, keeping only
 * unknownId and unknownBytes in its own fields.
 */
class BeListPopupLine_Unknown (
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
) : BeListPopupLine(hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible), IUnknownInstance {
    //companion
    
    companion object : IMarshaller<BeListPopupLine_Unknown> {
        override val _type: KClass<BeListPopupLine_Unknown> = BeListPopupLine_Unknown::class
        
        override fun read(ctx: SerializationCtx, buffer: AbstractBuffer): BeListPopupLine_Unknown  {
            // Always fails, because the unknownId and the size reach only
            // BeListPopupLine.readUnknownInstance, which constructs this class itself.
            throw NotImplementedError("Unknown instances should not be read via serializer")
        }
        
        override fun write(ctx: SerializationCtx, buffer: AbstractBuffer, value: BeListPopupLine_Unknown)  {
            // This sequence has to mirror the reads in BeListPopupLine.readUnknownInstance one for
            // one; any swap would make the reader decode the wrong value at that slot.
            buffer.writeBool(value.hasSubstep)
            RdProperty.write(ctx, buffer, value._nextStep)
            RdOptionalProperty.write(ctx, buffer, value._mnemonicString)
            RdProperty.write(ctx, buffer, value._isSelected)
            // Each element is written polymorphically to match the per-element readPolymorphic on
            // the read side.
            buffer.writeList(value.columnElements) { ctx.serializers.writePolymorphic(ctx, buffer, it) }
            RdProperty.write(ctx, buffer, value._isExpanded)
            RdList.write(ctx, buffer, value._children)
            RdSignal.write(ctx, buffer, value._signal)
            RdProperty.write(ctx, buffer, value._enabled)
            RdProperty.write(ctx, buffer, value._controlId)
            RdOptionalProperty.write(ctx, buffer, value._uniqueId)
            RdOptionalProperty.write(ctx, buffer, value._dataId)
            RdOptionalProperty.write(ctx, buffer, value._focusable)
            RdProperty.write(ctx, buffer, value._tooltip)
            RdSignal.write(ctx, buffer, value._focus)
            RdOptionalProperty.write(ctx, buffer, value._visible)
            // Last of all come the bytes read after _visible, which restores the rest of the body
            // unchanged.
            buffer.writeByteArrayRaw(value.unknownBytes)
        }
    }
    //equals trait
    override fun equals(other: Any?): Boolean  {
        if (this === other) return true
        if (other == null || other::class != this::class) return false
        
        other as BeListPopupLine_Unknown
        
        // Compares plain values directly and the reactive members with their own equals; unknownId
        // and unknownBytes play no part.
        if (hasSubstep != other.hasSubstep) return false
        if (_nextStep != other._nextStep) return false
        if (_mnemonicString != other._mnemonicString) return false
        if (_isSelected != other._isSelected) return false
        if (columnElements != other.columnElements) return false
        if (_isExpanded != other._isExpanded) return false
        if (_children != other._children) return false
        if (_signal != other._signal) return false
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
        // The hash folds in the same sixteen members as equals, in the same order, each step
        // multiplying by 31; with Int arithmetic, overflow wraps around.
        __r = __r*31 + hasSubstep.hashCode()
        __r = __r*31 + _nextStep.hashCode()
        __r = __r*31 + _mnemonicString.hashCode()
        __r = __r*31 + _isSelected.hashCode()
        __r = __r*31 + columnElements.hashCode()
        __r = __r*31 + _isExpanded.hashCode()
        __r = __r*31 + _children.hashCode()
        __r = __r*31 + _signal.hashCode()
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
        printer.println("BeListPopupLine_Unknown (")
        // Prints one "name = value" line per member, in declaration order; the raw bytes and the
        // id are not shown.
        printer.indent {
            print("hasSubstep = "); hasSubstep.print(printer); println()
            print("_nextStep = "); _nextStep.print(printer); println()
            print("_mnemonicString = "); _mnemonicString.print(printer); println()
            print("_isSelected = "); _isSelected.print(printer); println()
            print("columnElements = "); columnElements.print(printer); println()
            print("_isExpanded = "); _isExpanded.print(printer); println()
            print("_children = "); _children.print(printer); println()
            print("_signal = "); _signal.print(printer); println()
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
    override fun deepClone(): BeListPopupLine_Unknown = BeListPopupLine_Unknown(hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes)
    
    /**
     * Renders the same print output on a single line.
     */
    override fun toString() = PrettyPrinter().singleLine().also { print(it) }.toString()
}
