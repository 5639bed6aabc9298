/*
 * Abstract RdBindableBase for a popup list line. It holds two plain values, hasSubstep and
 * columnElements, alongside fourteen reactive members: properties, optional properties, a list and
 * two signals. Its companion rebuilds a line of an unrecognised unknownId by reading all sixteen
 * values in a fixed order and then keeping whatever is left of the body as raw bytes, which gives
 * a BeListPopupLine_Unknown. The public vals expose each reactive member through an interface
 * type. The init block registers those members with the base class.
 */
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.AbstractBuffer
import com.jetbrains.rd.framework.AbstractPolymorphic
import com.jetbrains.rd.framework.FrameworkMarshallers
import com.jetbrains.rd.framework.IAbstractDeclaration
import com.jetbrains.rd.framework.nullable
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdProperty
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.framework.impl.RdSignal
import com.jetbrains.rd.framework.impl.RdList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.ISignal
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.framework.SerializationCtx
import com.jetbrains.rd.framework.readBool
import com.jetbrains.rd.framework.readList
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeTreeGridLine
import com.jetbrains.ide.model.uiautomation.ControlVisibility

/**
 * Constructor parameter order, read order in readUnknownInstance and write order in
 * BeListPopupLine_Unknown all match; changing one without the others would shift every field that
 * follows.
 */
abstract class BeListPopupLine (
    val hasSubstep: Boolean,
    val _nextStep: RdProperty<StepPopupContent?>,
    val _mnemonicString: RdOptionalProperty<String>,
    val _isSelected: RdProperty<Boolean>,
    val columnElements: List<BeControl>,
    val _isExpanded: RdProperty<Boolean>,
    val _children: RdList<BeTreeGridLine>,
    val _signal: RdSignal<Unit>,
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
    
    companion object : IAbstractDeclaration<BeListPopupLine> {
        override fun readUnknownInstance(ctx: SerializationCtx, buffer: AbstractBuffer, unknownId: RdId, size: Int): BeListPopupLine  {
            val objectStartPosition = buffer.position
            // The first value in the body, read as a plain Bool; it is not a reactive member.
            val hasSubstep = buffer.readBool()
            // nextStep holds a nullable polymorphic StepPopupContent, so the property may be null
            // or any subtype the serializers know.
            val _nextStep = RdProperty.read(ctx, buffer, AbstractPolymorphic(StepPopupContent).nullable())
            val _mnemonicString = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _isSelected = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // Reads a list in which each BeControl element is decoded polymorphically, so elements
            // may be of different subtypes.
            val columnElements = buffer.readList { ctx.serializers.readPolymorphic<BeControl>(ctx, buffer, BeControl) }
            val _isExpanded = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The list items are decoded through AbstractPolymorphic, so each BeTreeGridLine may
            // be any registered subtype.
            val _children = RdList.read(ctx, buffer, AbstractPolymorphic(BeTreeGridLine))
            val _signal = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _enabled = RdProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            val _controlId = RdProperty.read(ctx, buffer, FrameworkMarshallers.String)
            val _uniqueId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _dataId = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Int)
            val _focusable = RdOptionalProperty.read(ctx, buffer, FrameworkMarshallers.Bool)
            // The tooltip property takes null as a value because it uses the nullable String
            // marshaller.
            val _tooltip = RdProperty.read(ctx, buffer, FrameworkMarshallers.String.nullable())
            val _focus = RdSignal.read(ctx, buffer, FrameworkMarshallers.Void)
            val _visible = RdOptionalProperty.read(ctx, buffer, ControlVisibility)
            // Computed after all sixteen values have been read, so it keeps only the bytes beyond
            // them; the count is 0 when the body ends right after _visible.
            val unknownBytes = ByteArray(objectStartPosition + size - buffer.position).apply { buffer.readByteArrayRaw(this) }
            // Passes the values in constructor order, followed by unknownId and the leftover
            // bytes.
            return BeListPopupLine_Unknown(hasSubstep, _nextStep, _mnemonicString, _isSelected, columnElements, _isExpanded, _children, _signal, _enabled, _controlId, _uniqueId, _dataId, _focusable, _tooltip, _focus, _visible, unknownId, unknownBytes)
        }
    }
    //fields
    val nextStep: IProperty<StepPopupContent?> get() = _nextStep
    /**
     * Each accessor returns the same backing object that is stored in its underscore field, typed
     * as an interface.
     */
    val mnemonicString: IOptProperty<String> get() = _mnemonicString
    val isSelected: IProperty<Boolean> get() = _isSelected
    val isExpanded: IProperty<Boolean> get() = _isExpanded
    val children: IMutableViewableList<BeTreeGridLine> get() = _children
    val signal: ISignal<Unit> get() = _signal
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
        // Registers every reactive member under a name, so RdBindableBase binds them together with
        // this line. hasSubstep and columnElements are plain values and are not added.
        bindableChildren.add("nextStep" to _nextStep)
        bindableChildren.add("mnemonicString" to _mnemonicString)
        bindableChildren.add("isSelected" to _isSelected)
        bindableChildren.add("isExpanded" to _isExpanded)
        bindableChildren.add("children" to _children)
        bindableChildren.add("signal" to _signal)
        bindableChildren.add("enabled" to _enabled)
        bindableChildren.add("controlId" to _controlId)
        bindableChildren.add("uniqueId" to _uniqueId)
        bindableChildren.add("dataId" to _dataId)
        bindableChildren.add("focusable" to _focusable)
        bindableChildren.add("tooltip" to _tooltip)
        bindableChildren.add("focus" to _focus)
        // The last of fourteen registrations. A reactive member added to the class also needs an
        // entry here to be bound with it.
        bindableChildren.add("visible" to _visible)
    }
}
